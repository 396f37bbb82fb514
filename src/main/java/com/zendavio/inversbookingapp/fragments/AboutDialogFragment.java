package com.zendavio.inversbookingapp.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.zendavio.inversbookingapp.R;

import java.text.MessageFormat;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Shows the installed version. It then reads the Play Store page in the background and shows
 * either an up-to-date note or the new version with its notes and an update button.
 */
public class AboutDialogFragment extends StyledDialogFragment {

    // holds the current version of opened app.
    private String currentVersionName;
    private String newVersionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about);
        setTitle(R.string.about_title);

        // If the package lookup fails, the title keeps its layout text and currentVersionName
        // stays unset.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            TextView titleView = (TextView) view.findViewById(R.id.about_textViewTitle);
            currentVersionName = pInfo.versionName;
            titleView.setText(getString(R.string.app_name) + " V" + currentVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The store page is fetched off the main thread, and onPostExecute hands the result back
        // on the UI thread. currentVersionName has already been set in onCreateView by this point.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return loadVersion();
            }

            @Override
            protected void onPostExecute(String result) {
                onVersionLoaded(result);
            }

        };
        asyncTask.execute();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Invoked when the version info is loaded from PlayStore.
     * 
     * @param versionName
     */
    protected void onVersionLoaded(String versionName) {
        // The dialog may have been closed while the page loaded.
        if (getView() == null) {
            return;
        }
        // Kept so onUpdateNotesLoaded can build the new-version label after the second load.
        newVersionName = versionName;
        // A failed lookup returns the current name, which never counts as newer, so the up-to-date
        // branch runs.
        if (isUpdateAvailable(currentVersionName, versionName)) {
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    return loadUpdateNotes();
                }

                @Override
                protected void onPostExecute(String result) {
                    onUpdateNotesLoaded(result);
                }

            };
            asyncTask.execute();
        } else {
            getView().findViewById(R.id.about_progressBarLoad).setVisibility(View.GONE);
            TextView tv = (TextView) getView().findViewById(R.id.about_textViewAppUpToDate);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked when the update notes are loaded from PlayStore.
     * 
     * @param result update notes
     */
    protected void onUpdateNotesLoaded(String result) {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.about_progressBarLoad).setVisibility(View.GONE);

        // Set text for new version label
        TextView tv = (TextView) getView().findViewById(R.id.about_textViewNewVersion);
        tv.setText(Html.fromHtml(MessageFormat.format(getString(R.string.new_version), newVersionName)));

        // Set text for update notes
        TextView tvChanges = (TextView) getView().findViewById(R.id.about_textViewChanges);
        tvChanges.setText(Html.fromHtml(result));

        Button updateButton = (Button) getView().findViewById(R.id.about_buttonUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: URI opens the store listing for this app's own package.
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                startActivity(intent);
            }
        });

        // The update section is shown only after the notes have arrived.
        getView().findViewById(R.id.about_update_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Compares dot-separated parts from the left and stops at the first difference. A part that
     * one name lacks counts as 0, so "1.2" against "1.2.1" gives true. For "1.4" against "1.5",
     * the second part decides and the result is true.
     */
    protected boolean isUpdateAvailable(String oldVersionName, String newVersionName) {

        String[] oldArray = oldVersionName.split("\\.");
        String[] newArray = newVersionName.split("\\.");

        boolean result = false;

        for (int i = 0; i < oldArray.length || i < newArray.length; i++) {
            int compResult = compareVersionString(i < oldArray.length ? oldArray[i] : "0", i < newArray.length ? newArray[i] : "0");
            if (compResult < 0) {
                result = true;
                break;
            }
            if (compResult > 0) {
                break;
            }
        }
        return result;
    }

    /**
     * <0 s2 (new version) greater than s1 (old version)
     * @param s1 old version part
     * @param s2 new version part
     * @return
     */
    private int compareVersionString(String s1, String s2) {
        int compResult = 0;
        if (s1.contains("-") && s2.contains("-")) {
            String[] s1Array = s1.split("-");
            String[] s2Array = s2.split("-");

            compResult = compareVersionString(s1Array[0], s2Array[0]);
            if (compResult != 0) {
                return compResult;
            }

            compResult = compareVersionString(s1Array[1], s2Array[1]);
            return compResult;

        } else if (s1.contains("-") && !s2.contains("-")) {
            compResult = 1;
            return compResult;
        } else if (!s1.contains("-") && s2.contains("-")) {
            compResult = -1;
            return compResult;
        } else if (s1.matches("\\d+") && s2.matches("\\d+")) {
            return Long.compare(Long.parseLong(s1), Long.parseLong(s2));
        } else {
            compResult = s1.compareTo(s2);
            return compResult;
        }
    }

    /**
     * Returns the version name of the latest available version of this app.
     * Returns the current version name if loading from PlayStore fails.
     * 
     * @return version name
     */
    private String loadVersion() {
        String s;

        // An HTTP error status or any other failure, including a dialog closed before the load
        // started, falls back to currentVersionName, so no update is reported.
        try {
            final String packageName = getActivity().getPackageName();
            // Load the latest version from play store.
            String url = getString(R.string.store_details_url) + packageName + "&hl="
                + Locale.getDefault().getLanguage();
            // The timeout is 10000 ms, i.e. ten seconds. hl requests the page in the device
            // language.
            Document doc = Jsoup.connect(url).timeout(10000)
                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .referrer("http://www.google.com").get();
            // first() returns null when no such element exists. The resulting exception is caught
            // below.
            s = doc.select("div[itemprop=softwareVersion]").first().ownText();
        } catch (HttpStatusException e) {
            // App is not in PlayStore, use current version name.
            s = currentVersionName;
        } catch (Exception e) {
            e.printStackTrace();
            s = currentVersionName;
        }

        return s;
    }

    /**
     * Returns the latest changes of the newest version of this app. Returns ""
     * if connection to PlayStore is not possible.
     * 
     * @return update notes
     */
    private String loadUpdateNotes() {
        // Stays "" on an HTTP error status, whose catch block is empty.
        String s = "";

        try {
            final String packageName = getActivity().getPackageName();
            String url = getString(R.string.store_details_url) + packageName + "&hl="
                + Locale.getDefault().getLanguage();
            Document doc = Jsoup.connect(url).timeout(10000)
                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .referrer("http://www.google.com").get();
            // Only the own text of the first recent-change element is used.
            s = doc.select("div[class=recent-change]").first().ownText();
        } catch (HttpStatusException e) {

        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

}
