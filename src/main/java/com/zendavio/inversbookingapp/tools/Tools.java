package com.zendavio.inversbookingapp.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.entities.ReservationParameter;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.CheckResult;
import com.zendavio.iwla.requests.GsonRequest;
import com.zendavio.iwla.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for formatting times and money, looking up places, drawing marker bitmaps and
 * showing errors. The class holds no state.
 */
public class Tools
{

    private static final String        LOG_TAG                  = "ExampleApp";

    private static final String        TYPE_AUTOCOMPLETE        = "/autocomplete";

    private static final String        TYPE_DETAILS             = "/details";

    private static final String        OUT_JSON                 = "/json";

    public static final int getErrorStringRessourceIdForCheckResult(CheckResult cr) {
	// Returns -1 for any CheckResult not listed; a null argument throws NullPointerException in
	// the switch.
	int result = -1;

	switch (cr) {
	    case beginMaximum:
		result = R.string.beginmaximum;
		break;
	    case beginMinimum:
		result = R.string.beginminimum;
		break;
	    case bookingQuotaCheck:
		result = R.string.bookingquotacheck;
		break;
	    case changeReservationData:
		result = R.string.changereservationdata;
		break;
	    case changeStartDatebackBeforeBegin:
		result = R.string.changestartdatebackbeforebegin;
		break;
	    case changeStartPostponeBeforeBegin:
		result = R.string.changestartpostponebeforebegin;
		break;
	    case changeStopDatebackAfterEnd:
		result = R.string.changestopdatebackafterend;
		break;
	    case changeStopDatebackBeforeBegin:
		result = R.string.changestopdatebackbeforebegin;
		break;
	    case changeStopPostponeAfterEnd:
		result = R.string.changestoppostponeafterend;
		break;
	    case changeStopPostponeBeforeBegin:
		result = R.string.changestoppostponebeforebegin;
		break;
	    case durationMaximum:
		result = R.string.durationmaximum;
		break;
	    case durationMinimum:
		result = R.string.durationminimum;
		break;
	    case nonMovableReservationsWillBeCancelled:
		result = R.string.nonmovablereservationswillbecancelled;
		break;
	    case revokeReservation:
		result = R.string.revokereservation;
		break;
	    case terminationDate:
		result = R.string.terminationdate;
		break;
	}

	return result;
    }

    /**
     * Fügt die Stunden und Minuten der jetzigen aktuellen Zeit hinzu.
     * 
     * @param hours Stunden, die hinzugefügt werden sollen.
     * @param minutes Minuten, die hinzugefügt werden sollen.
     * @return Die erhaltene Zeit.
     */
    public static DateTime getActualIntervaledTime(int hours, int minutes) {

	DateTime result = new DateTime();

	result = result.plusHours(hours).plusMinutes(minutes);

	// Minuten auf ein Vielfaches der Reservierungseinheit abrunden
	int actualMinutes = result.getMinuteOfHour();
	ReservationParameter reservationParameter = Session.getInstance().getProviderConfiguration()
		.getReservationParameter();
	int period = actualMinutes / reservationParameter.getMinutesPerUnit();

	// Rounds down, never up, so the result can lie up to one unit before now plus the offset. With
	// 15 minutes per unit, minute 52 gives 52 / 15 = 3 and becomes minute 45. A unit that does not
	// divide 60, such as 25, gives 0, 25 or 50. Zero minutes per unit throws ArithmeticException.
	result = result.withMinuteOfHour(reservationParameter.getMinutesPerUnit() * period).withSecondOfMinute(0)
		.withMillisOfSecond(0);

	return result;
    }

    public static String createImgTag(int resourceId) {

	return "<img src=\"" + resourceId + "\">";
    }

    public static String getDateString(Calendar date, Context context) {

	DateTime dateTime = new DateTime(date.getTime());
	DateTime now = DateTime.now();

	// Joda intervals include their start and exclude their end, so exact midnight belongs to the
	// following day. Midnight is taken in the default time zone.
	Interval yesterday = new Interval(now.minusDays(1).toDateMidnight(), now.toDateMidnight());
	Interval today = new Interval(now.toDateMidnight(), now.plusDays(1).toDateMidnight());
	Interval tomorrow = new Interval(now.plusDays(1).toDateMidnight(), now.plusDays(2).toDateMidnight());

	String textDate = "";
	if (yesterday.contains(dateTime)) {

	    textDate = context.getString(R.string.yesterday);
	} else if (today.contains(dateTime)) {
	    textDate = context.getString(R.string.today);
	} else if (tomorrow.contains(dateTime)) {
	    textDate = context.getString(R.string.tomorrow);
	} else {
	    Date d = dateTime.toDate();

	    // Wochentag anhängen
	    textDate += new SimpleDateFormat("EE").format(d) + ", ";

	    // Datum auf aktuelle Locale formatiert anhängen.
	    textDate += SimpleDateFormat.getDateInstance().format(d);
	}

	return textDate;
    }

    /**
     * A new formatter is built on each call from the context's localized words for day, hour,
     * minute and "and".
     */
    public static PeriodFormatter getPeriodFormatter(Context context) {

	// Zero fields are skipped and a separator is only printed between printed fields. One day, 0
	// hours and 5 minutes prints as "1 day and 5 minutes"; an all-zero period prints only the
	// minutes, as "0 minutes". Seconds are never shown.
	PeriodFormatter formatter = new PeriodFormatterBuilder()
		.appendDays()
		.appendSuffix(" " + context.getString(R.string.day), " " + context.getString(R.string.days))
		.appendSeparator(" " + context.getString(R.string.and) + " ")
		.appendHours()
		.appendSuffix(" " + context.getString(R.string.hour), " " + context.getString(R.string.hours))
		.appendSeparator(" " + context.getString(R.string.and) + " ")
		.appendMinutes()
		.appendSuffix(" " + context.getString(R.string.minute), " " + context.getString(R.string.minutes))
		.toFormatter();
	return formatter;
    }

    /**
     * @param date das Datum
     * @param breakLine Es kann gesagt werden, ob zwischen Zeitangabe und Datum umgebrochen werden soll.
     * @param message der Rahmentext, in den die Zeit eingesetzt werden soll.
     * @return Vergangene bzw.verbleibende Zeit
     */
    public static String getTimeBetweenString(Calendar date, boolean breakLine, String message, Context context) {

	DateTime targetDate = new DateTime(date.getTime());
	DateTime sourceDate = new DateTime();

	Period p = new Period(sourceDate, targetDate, PeriodType.dayTime());
	if (targetDate.isBefore(sourceDate)) {
	    // Bei vergangenen Daten wird die Periode umgekehrt berechnet, damit sie positiv ist.
	    p = new Period(targetDate, sourceDate, PeriodType.dayTime());
	}

	String timeText = "";
	PeriodFormatter formatter = getPeriodFormatter(context);

	timeText += formatter.print(p);

	if (targetDate.isBeforeNow()) {
	    timeText = MessageFormat.format(context.getString(R.string.time_ago), timeText);
	} else {
	    timeText = MessageFormat.format(context.getString(R.string.time_until), timeText);
	}

	// The absolute date and time are appended after the relative text, on a new line when
	// breakLine is set.
	String dateString = (breakLine ? "\n" : " ") + "(" + getDateString(date, context) + " "
		+ DateFormat.getTimeInstance(DateFormat.SHORT).format(date.getTime()) + ")";

	timeText += dateString;

	if (message != null) {
	    // Formatierung mit übergebenem String, durch Curly-Braces wird ein Replacement-Mechanismus implementiert.
	    timeText = MessageFormat.format(message, timeText);
	}

	return timeText;
    }

    /**
     * @param begin Beginn des Zeitbereichs
     * @param end Ende des Zeitbereichs
     * @param retrieveDateText Soll, falls vorhanden, das Heute-/Morgen-Format verwendet werden?
     * @param breakLineIfDatesDiffer Soll, wenn sich die Tage unterscheiden, vor dem Enddatum eine neue Zeile
     *            eingefügt werden?
     * @return Ein String, der den Zeitbereich wiedergibt.
     */
    public static String createTimeSpanString(Calendar begin, Calendar end, boolean retrieveDateText,
	    boolean breakLineIfDatesDiffer, Context context) {

	String timeSpanString = "";

	// Erster Teil: 15.02.2013 17:00
	if (retrieveDateText) {
	    timeSpanString += getDateString(begin, context);
	} else {
	    timeSpanString += SimpleDateFormat.getDateInstance().format(begin.getTime());
	}
	timeSpanString += " " + SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(begin.getTime());

	timeSpanString += " - ";
	// Datum des Endes nur angeben, wenn Tag oder Jahr abweichen
	if (!(begin.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR) && begin.get(Calendar.YEAR) == end.get(Calendar.YEAR))) {
	    // Evtl. neue Zeile
	    timeSpanString += breakLineIfDatesDiffer ? "\n" : "";

	    if (retrieveDateText) {
		timeSpanString += getDateString(end, context);
	    } else {
		timeSpanString += SimpleDateFormat.getDateInstance().format(end.getTime());
	    }
	    timeSpanString += " ";
	}

	timeSpanString += SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(end.getTime());

	return timeSpanString;
    }

    /**
     * Returns null when the file does not exist; BitmapFactory also returns null for data it
     * cannot decode.
     */
    public static Bitmap decodeFile(String filePath) {
	Bitmap scaledBitmap = null;
	try {
	    // Decode image size
	    int maxImageSize = 70;

	    File imgFile = new File(filePath);

	    BitmapFactory.Options o = new BitmapFactory.Options();

	    o.inJustDecodeBounds = true;
	    FileInputStream in = new FileInputStream(imgFile);
	    BitmapFactory.decodeStream(in, null, o);
	    in.close();

	    // Find the correct scale value. It should be the power of 2.
	    int scale = 1;
	    // Halves only while both sides stay at least 70 px after halving. A 300x200 image ends
	    // with scale 2 and decodes to 150x100, because the next step would give a height of 50.
	    while (o.outWidth / scale / 2 >= maxImageSize && o.outHeight / scale / 2 >= maxImageSize)
		scale *= 2;

	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    in = new FileInputStream(imgFile);
	    scaledBitmap = BitmapFactory.decodeStream(in, null, o2);
	    in.close();
	} catch (IOException e) {
	}
	return scaledBitmap;
    }

    public static ArrayList<PlacesQueryResult> autocomplete(Context context, String input, Location l, String apiKey) {
	ArrayList<PlacesQueryResult> resultList = null;

	HttpURLConnection conn = null;
	StringBuilder jsonResults = new StringBuilder();
	try {
	    // Builds the autocomplete request with the key, an optional location bias, the lowercase
	    // language of the default locale and the encoded input.
	    StringBuilder sb = new StringBuilder(context.getString(R.string.places_api_base) + TYPE_AUTOCOMPLETE + OUT_JSON);
	    sb.append("?sensor=false" + "&key=" + apiKey);

	    if (l != null) {
		// Falls erwünscht, Nutzung des Standorts zur bessseren Vorschlagermittlung.
		sb.append("&location=" + l.getLatitude() + "," + l.getLongitude());
	    }
	    // Die aktuelle Sprache wird für die Anzeige verwendet.
	    sb.append("&language=" + Locale.getDefault().getLanguage().toLowerCase());
	    // The input is URL-encoded; a null input throws here and is not caught.
	    sb.append("&input=" + URLEncoder.encode(input, "utf8"));

	    URL url = new URL(sb.toString());

	    conn = (HttpURLConnection) url.openConnection();
	    InputStreamReader in = new InputStreamReader(conn.getInputStream());

	    // Load the results into a StringBuilder
	    int read;
	    char[] buff = new char[1024];
	    while ((read = in.read(buff)) != -1) {
		jsonResults.append(buff, 0, read);
	    }
	} catch (MalformedURLException e) {
	    Log.e(LOG_TAG, "Error processing Places API URL", e);
	    return resultList;
	} catch (IOException e) {
	    Log.e(LOG_TAG, "Error connecting to Places API", e);
	    return resultList;
	} finally {
	    if (conn != null) {
		conn.disconnect();
	    }
	}

	try {
	    // Create a JSON object hierarchy from the results

	    JSONObject jsonObj = new JSONObject(jsonResults.toString());
	    JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

	    // Extract the Place descriptions from the results
	    resultList = new ArrayList<PlacesQueryResult>(predsJsonArray.length());
	    for (int i = 0; i < predsJsonArray.length(); i++) {
		PlacesQueryResult qr = new PlacesQueryResult(predsJsonArray.getJSONObject(i)
			.getString("description"), predsJsonArray.getJSONObject(i).getString("reference"));

		resultList.add(qr);
	    }
	} catch (JSONException e) {
	    Log.e(LOG_TAG, "Cannot process JSON results", e);
	}

	return resultList;
    }

    /**
     * Ermittelt die LatLng-Position zur Zone. So kann die Karte auf diese automatisch positioniert werden. Je nach
     * Verfügbarkeit wird die Rückgabe dabei aus 2 LatLng-Objekten bzw. einem LatLng-Objekt bestehen.
     * 
     * @param queryResult Das QueryResult, um die Requestzone zu bekommen.
     * @param apiKey Einen API-Key.
     * @return Nordost- und Südwest-Ecke des Viewports bzw. den Punkt, oder null bei Fehlern.
     */
    public static ArrayList<LatLng> getPositionForQueryResult(Context context, PlacesQueryResult queryResult, String apiKey) {
	ArrayList<LatLng> latLngResults = null;

	HttpURLConnection conn = null;
	StringBuilder jsonResults = new StringBuilder();
	try {
	    // The place reference is URL-encoded before being sent to the details endpoint.
	    StringBuilder sb = new StringBuilder(context.getString(R.string.places_api_base) + TYPE_DETAILS + OUT_JSON);
	    sb.append("?sensor=false" + "&reference=" + URLEncoder.encode(queryResult.getReference(), "utf8"));
	    sb.append("&key=" + apiKey);

	    URL url = new URL(sb.toString());

	    conn = (HttpURLConnection) url.openConnection();
	    InputStreamReader in = new InputStreamReader(conn.getInputStream());

	    // Load the results into a StringBuilder
	    int read;
	    char[] buff = new char[1024];
	    while ((read = in.read(buff)) != -1) {
		jsonResults.append(buff, 0, read);
	    }
	} catch (MalformedURLException e) {
	    Log.e(LOG_TAG, "Error processing Places API URL", e);
	    return latLngResults;
	} catch (IOException e) {
	    Log.e(LOG_TAG, "Error connecting to Places API", e);
	    return latLngResults;
	} finally {
	    if (conn != null) {
		conn.disconnect();
	    }
	}

	try {
	    // Create a JSON object hierarchy from the results

	    JSONObject jsonObj = new JSONObject(jsonResults.toString());
	    Log.e("Test", jsonObj.toString(3));
	    JSONObject resultsObject = jsonObj.getJSONObject("result");
	    JSONObject geometryObject = resultsObject.getJSONObject("geometry");

	    latLngResults = new ArrayList<LatLng>();
	    if (geometryObject.has("viewport")) {
		// ViewPort verfügbar

		JSONObject viewport = geometryObject.getJSONObject("viewport");
		JSONObject southwest = viewport.getJSONObject("southwest");
		LatLng southWest = new LatLng(southwest.getDouble("lat"), southwest.getDouble("lng"));

		JSONObject northeast = viewport.getJSONObject("northeast");
		LatLng northEast = new LatLng(northeast.getDouble("lat"), northeast.getDouble("lng"));

		// Callers depend on this order: northeast at index 0, southwest at index 1. Without a
		// viewport the list holds one point.
		latLngResults.add(northEast);
		latLngResults.add(southWest);

		// Beide zurückgeben
		return latLngResults;
	    } else {
		// ViewPort nicht verfügbar
		JSONObject location = geometryObject.getJSONObject("location");
		LatLng locationPoint = new LatLng(location.getDouble("lat"), location.getDouble("lng"));

		latLngResults.add(locationPoint);

		// Punkt zurückgeben
		return latLngResults;
	    }

	} catch (JSONException e) {
	    Log.e(LOG_TAG, "Cannot process JSON results", e);
	    return null;
	}

    }

    /**
     * True when the running API level is equal to or above versionCode.
     */
    public static boolean isMinAndroidVersion(int versionCode) {
	return Build.VERSION.SDK_INT >= versionCode;
    }

    public static Bitmap drawTextToBitmap(Context gContext, String textColor, String innerColor, String outerColor,
	    int sizeInSp, String gText) {
	// Color.parseColor throws IllegalArgumentException for any string it cannot parse.
	return drawTextToBitmap(gContext, Color.parseColor(textColor), Color.parseColor(innerColor),
		Color.parseColor(outerColor), sizeInSp, gText);
    }

    public static Bitmap drawTextToBitmap(Context gContext, int gResId, int color, String gText) {
	Resources resources = gContext.getResources();
	float scale = resources.getDisplayMetrics().density;
	Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

	android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
	// set default bitmap config if none
	if (bitmapConfig == null) {
	    bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
	}
	// resource bitmaps are imutable,
	// so we need to convert it to mutable one
	bitmap = bitmap.copy(bitmapConfig, true);

	Canvas canvas = new Canvas(bitmap);

	// new antialised Paint
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	paint.setColor(color);

	// text size in pixels
	paint.setTextSize((int) (14 * scale));
	// text shadow
	paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

	// draw text to the Canvas center
	Rect bounds = new Rect();
	paint.getTextBounds(gText, 0, gText.length(), bounds);
	int x = (bitmap.getWidth() - bounds.width()) / 2;
	// Passes the baseline as half the bitmap height plus half the text height, which centres text
	// without descenders. With density 2 the text is 28 px.
	int y = (bitmap.getHeight() + bounds.height()) / 2;

	canvas.drawText(gText, x, y, paint);

	return bitmap;
    }

    public static Bitmap drawTextToBitmap(Context gContext, int textColor, int innerColor, int outerColor,
	    int sizeInSp, String gText) {

	Resources resources = gContext.getResources();
	float scale = resources.getDisplayMetrics().density;
	int sizeInPx = (int) (sizeInSp * scale);
	// The bitmap is a square of sizeInSp times density pixels. Size 30 at density 1.5 gives 45
	// px, an outer radius of 22 and an inner radius of 15 after integer division. A size of 0 px
	// makes createBitmap throw.
	Bitmap bitmap = Bitmap.createBitmap(sizeInPx, sizeInPx, Bitmap.Config.ARGB_8888);

	Canvas canvas = new Canvas(bitmap);

	// outer and inner circle
	Paint circlePaint = new Paint();
	circlePaint.setColor(outerColor);

	canvas.drawCircle(sizeInPx / 2, sizeInPx / 2, sizeInPx / 2, circlePaint);
	circlePaint = new Paint();
	circlePaint.setColor(innerColor);

	canvas.drawCircle(sizeInPx / 2, sizeInPx / 2, sizeInPx / 3, circlePaint);

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	paint.setColor(textColor);

	// text size in pixels
	paint.setTextSize((int) (14 * scale));
	// text shadow
	paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

	// draw text to the Canvas center
	Rect bounds = new Rect();
	paint.getTextBounds(gText, 0, gText.length(), bounds);
	int x = (bitmap.getWidth() - bounds.width()) / 2;
	int y = (bitmap.getHeight() + bounds.height()) / 2;

	canvas.drawText(gText, x, y, paint);

	return bitmap;
    }

    public static LatLng getLatLngForMapElement(MapElement mapElement) {
	LatLng latLng = null;

	// Returns null when the element or its position is null.
	try {
	    latLng = new LatLng(mapElement.getPosition().getLatitude(),
		    mapElement.getPosition().getLongitude());
	} catch (NullPointerException e) {

	}
	return latLng;
    }

    public static void showError(Context context, String errorMessage, boolean isLongToast) {

	LayoutInflater inflater = LayoutInflater.from(context);
	View customToastroot = inflater.inflate(R.layout.error_toast);
	TextView tv = (TextView) customToastroot.findViewById(R.id.error_toast_textViewMessage);
	tv.setText(errorMessage);
	Toast customToast = Toast.makeText(context, errorMessage, isLongToast ? Toast.LENGTH_LONG
		: Toast.LENGTH_SHORT);
	// The custom view replaces the default toast layout, so the text must be set on its TextView;
	// the text passed to makeText is not shown.
	customToast.setView(customToastroot);

	customToast.show();
    }

    public static void showError(Context context, RestResponse response, boolean isLongToast) {

	int messageResId = getMessageResIdForRestResponse(context, response);

	String messageText = context.getString(messageResId);

	if (messageResId == R.string.error_message_unexpected_error) {
	    // <ThrownExceptionText> <SucessCodeExtender>
	    messageText = MessageFormat.format(messageText,
		    response.getMessage() + " " + response.getSuccessCode());
	}

	showError(context, messageText, isLongToast);
    }

    /**
     * Überprüft, ob das Gerät verbunden ist.
     * 
     * @param context Ein Kontext.
     * @return Ob eine Verbindung besteht.
     */
    public static boolean isOnline(Context context) {
	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo netInfo = cm.getActiveNetworkInfo();

	// A connection that is still being set up counts as online.
	if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	    return true;
	}

	return false;
    }

    public static int getMessageResIdForSuccesscode(Context context, int successCode) {

	int rId = R.string.error_message_unexpected_error;

	switch (successCode) {
	    case GsonRequest.SUCCESS_CODE_NO_ANSWER:
		// Code 100 picks its message from the device state: service down when online, not
		// connected otherwise.
		rId = isOnline(context) ? R.string.error_message_service_down : R.string.error_message_not_connected;
		break;
	    case -10205053:
		rId = R.string.error_message_callcenter_comment_missing;
		break;
	    case -10205033:
		rId = R.string.error_message_reservation_revoke_failed;
		break;
	    case -10205032:
		rId = R.string.error_message_end_time_before_start;
		break;
	    case -10205105:
		rId = R.string.error_message_check_results_not_ok;
		break;
	    case -10205012:
		rId = R.string.error_message_no_item_found;
		break;
	    case -10300100:
		rId = R.string.error_message_no_device_found_or_item_inactive;
		break;
	    case -10205106:
		rId = R.string.error_message_missing_destination;
		break;
	    case GsonRequest.SUCCESSCODE_LOGIN_FAILED:
		rId = R.string.error_message_login_failed;
		break;
	    case -10205104:
		rId = R.string.error_message_change_insurance_when_began;
		break;
	    // Unknown codes fall back to the unexpected-error message, which showError then extends
	    // with message and code.
	    default:
		rId = R.string.error_message_unexpected_error;
		break;
	}
	return rId;
    }

    public static int getMessageResIdForRestResponse(Context context, RestResponse response) {

	return getMessageResIdForSuccesscode(context, response.getSuccessCode());
    }

    /**
     * Liefert den formatierten Preis eines Betrags.
     * 
     * @param amount Der Betrag.
     */
    public static String formatMoneyAmount(double amount) {

	// Digits, grouping and decimal marks follow the default locale, while the currency symbol
	// comes from the provider configuration. The cast assumes getCurrencyInstance returns a
	// DecimalFormat.
	NumberFormat df = NumberFormat.getCurrencyInstance();
	DecimalFormatSymbols dfs = new DecimalFormatSymbols();

	dfs.setCurrencySymbol(Session.getInstance().getProviderConfiguration().getCurrencySymbol());
	((DecimalFormat) df).setDecimalFormatSymbols(dfs);

	return df.format(amount);
    }
}
