/*
 * Holds navigation-menu settings: a list of extra links plus email, social and rate-button
 * entries. Each getter returns its stored field or, if it is null, fills it once and keeps it,
 * taking strings and flags from app resources through the Context, which is consulted only on that
 * first call. The link list has no resource default and starts empty.
 */
package com.zendavio.inversbookingapp.tools.configuration;

import android.content.Context;

import com.zendavio.inversbookingapp.R;

import java.util.ArrayList;

public class NavigationMenuConfiguration {

    private ArrayList<AdditionalLink> additionalLinks;

    private String startEmailAddress;
    private String startEmailContent;
    private String startEmailSubject;
    private String startFacebookPageId;
    private String startGooglePlusId;
    private Boolean startShowRateButton;
    private Boolean startShowSocialLinks;
    private String startTwitterName;

    /**
     * The same list instance is kept and returned each time, so items a caller adds to it remain
     * visible to later callers.
     */
    public ArrayList<AdditionalLink> getAdditionalLinks() {
        if (additionalLinks == null) {
            additionalLinks = new ArrayList<>();
        }
        return additionalLinks;
    }

    public String getStartEmailAddress(Context context) {
        if (startEmailAddress == null) {
            startEmailAddress = context.getResources().getString(R.string.start_email_address);
        }
        return startEmailAddress;
    }

    public String getStartEmailContent(Context context) {
        if (startEmailContent == null) {
            startEmailContent = context.getResources().getString(R.string.start_email_content);
        }
        return startEmailContent;
    }

    public String getStartEmailSubject(Context context) {
        if (startEmailSubject == null) {
            startEmailSubject = context.getResources().getString(R.string.start_email_subject);
        }
        return startEmailSubject;
    }

    public String getStartFacebookPageId(Context context) {
        if (startFacebookPageId == null) {
            // Context.getString reads the same resource table as getResources().getString, so this
            // behaves like the other string getters.
            startFacebookPageId = context.getString(R.string.start_facebook_page_id);
        }
        return startFacebookPageId;
    }

    public String getStartGooglePlusId(Context context) {
        if (startGooglePlusId == null) {
            startGooglePlusId = context.getResources().getString(R.string.start_google_plus_id);
        }
        return startGooglePlusId;
    }

    /**
     * Once cached, a flag keeps its first value even if resources would resolve differently for a
     * later Context.
     */
    public Boolean getStartShowRateButton(Context context) {
        if (startShowRateButton == null) {
            startShowRateButton = context.getResources().getBoolean(R.bool.start_show_rate_button);
        }
        return startShowRateButton;
    }

    public Boolean getStartShowSocialLinks(Context context) {
        if (startShowSocialLinks == null) {
            startShowSocialLinks = context.getResources().getBoolean(R.bool.start_show_social_links);
        }
        return startShowSocialLinks;
    }

    public String getStartTwitterName(Context context) {
        if (startTwitterName == null) {
            startTwitterName = context.getResources().getString(R.string.start_twitter_name);
        }
        return startTwitterName;
    }
}
