/*
 * Shows reservation offers as rows with a title, a details line, an optional subtitle and an
 * image. The cost text comes from estimateMap, keyed by the offer's category id, and is empty when
 * the map or the entry is missing. Class-booked offers show the category name and cost, with the
 * subtitle hidden. Other offers show the item name, the cost joined to the item's remark, and the
 * licence plate as subtitle.
 */
package com.zendavio.inversbookingapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Estimate;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.session.VolleySingleton;

import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

public class OfferAdapter extends ArrayAdapter<ReservationOffer> {

    private Context context;
    /**
     * May be null. In that case no offer shows a cost.
     */
    private Map<Integer, Estimate> estimateMap;

    public OfferAdapter(Context context, List<ReservationOffer> offers, Map<Integer, Estimate> estimateMap) {
        super(context, 0, offers);
        this.context = context;
        this.estimateMap = estimateMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView, so each branch below sets the subtitle's visibility again for the
        // current offer.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.offer_row, parent, false);
        }
        ReservationOffer o = getItem(position);
        String costString = "";
        if (estimateMap != null) {
            Estimate estimate = estimateMap.get(o.getCategory().getId());
            if (estimate != null){
            costString = Tools.formatMoneyAmount(estimate.getTotal());
            }
        }

        if (o.isClassbooked()) {
            ((TextView) row.findViewById(R.id.offer_row_text_view_title)).setText(o.getCategory().getName());
            TextView tvDetails = (TextView) row.findViewById(R.id.offer_row_text_view_details);
            tvDetails.setText(costString);
            if (costString.isEmpty()) {
                // INVISIBLE keeps the details line's space, so class-booked rows keep the same
                // height without a cost.
                tvDetails.setVisibility(View.INVISIBLE);
            } else {
                tvDetails.setVisibility(View.VISIBLE);
            }

            ((TextView) row.findViewById(R.id.offer_row_text_view_sub_title)).setVisibility(View.GONE);
        } else {

            ((TextView) row.findViewById(R.id.offer_row_text_view_title)).setText(o.getItem().getName());
            // The separator is added only when both parts exist. For example, a cost of "12.00"
            // with the remark "Roof rack" gives "12.00 - Roof rack", while an empty remark leaves
            // just "12.00".
            if (!costString.isEmpty() && !o.getItem().getRemark().isEmpty()) {
                costString += " - ";
            }
            TextView tvDetails = (TextView) row.findViewById(R.id.offer_row_text_view_details);
            tvDetails.setText(costString + o.getItem().getRemark());

            ((TextView) row.findViewById(R.id.offer_row_text_view_sub_title)).setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.offer_row_text_view_sub_title)).setText(o.getItem().getLicencePlate());
        }

        // Loads a 200 by 200 image, with the item dummy drawable passed in both placeholder
        // positions.
        VolleySingleton.getInstance().loadImage(o, ((ImageView) row.findViewById(R.id.offer_row_imageView_car)),
                R.drawable.item_dummy, R.drawable.item_dummy, 200, 200);

        return row;

    }

}
