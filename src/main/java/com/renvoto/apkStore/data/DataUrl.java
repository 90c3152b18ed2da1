/*
 * Builds request URLs for the store backend as plain strings and does no networking. Most
 * endpoints sit under one base path and take a page size, a page number and the current app
 * language as query parameters. getLang adds the language as a trailing parameter, so it only
 * works after a query string has already started. getUrlName turns a built URL into a prefixed key
 * by stripping the base path and the query punctuation.
 */
package com.renvoto.apkStore.data;

import Utlis.LocaleHelper;

import android.content.Context;

public class DataUrl {

    private static String domain = "https://store.example/";
    private static String files = "https://files.store.example/";
    private static String sameer_api = domain + "wp-json/store-api/";
    private static String v2 = domain + "wp-json/wp/v2/";
    /**
     * Static fields initialize top to bottom. Because this line reads sameer_api by its qualified
     * name, moving it above sameer_api would still compile but would build a URL starting with
     * "null".
     */
    public static String checkUpdateUrl = DataUrl.sameer_api + "update_state";

    public static String getCategoryApps(Context context, String category_id, int page, int ppp) {
        // Uses a separate catalog host with the country fixed to eg. The language is added last
        // through getLang.
        return "https://api.catalog.example/api/apps/?category=" + category_id + "&country=eg&page=" + page + "&ppp=" + ppp + getLang(context);
    }

    public static String getFeature(Context context) {
        // Here lang is the first query parameter, so it is written after "?" directly instead of
        // going through getLang.
        return DataUrl.sameer_api + "features_chache?lang=" + LocaleHelper.getLanguage(context);
    }


    public static String getTopRatedGames(Context context, int page, int ppp) {
        return DataUrl.sameer_api + "top_rated_games?ppp=" + String.valueOf(ppp) + "&page=" + String.valueOf(page) + getLang(context);
    }

    public static String getTopRatedApps(Context context, int page, int ppp) {
        return DataUrl.sameer_api + "top_rated_apps?ppp=" + String.valueOf(ppp) + "&page=" + String.valueOf(page) + getLang(context);
    }

    public static String getNewTopRatedGames(Context context, int page, int ppp) {
        return DataUrl.sameer_api + "latest_games?ppp=" + String.valueOf(ppp) + "&page=" + String.valueOf(page) + getLang(context);
    }

    public static String getNewTopRatedApps(Context context, int page, int ppp) {
        return DataUrl.sameer_api + "latest_apps?ppp=" + String.valueOf(ppp) + "&page=" + String.valueOf(page) + getLang(context);
    }

    public static String getPopularGames(Context context, int page, int ppp) {
        return DataUrl.sameer_api + "popular_games?ppp=" + String.valueOf(ppp) + "&page=" + String.valueOf(page) + getLang(context);
    }

    public static String getPopularApps(Context context, int page, int ppp) {
        return DataUrl.sameer_api + "popular_apps?ppp=" + String.valueOf(ppp) + "&page=" + String.valueOf(page) + getLang(context);
    }

    public static String URL_SEARCH_WORDS(Context c, String word) {
        // Always requests page 1 with 30 results, and the word is concatenated as given.
        return DataUrl.sameer_api + "search?s=" + word + "&page=1&ppp=" + 30 + getLang(c);
    }

    public static String getUpdates(Context context, String apps_ids) {
        return DataUrl.sameer_api + "updates?apps_ids=" + apps_ids + getLang(context);
    }

    public static String getApp(int id) {
        return sameer_api + "post/" + String.valueOf(id);
    }

    public static String getAppLink(int id) {
        return sameer_api + "app_link/" + String.valueOf(id);
    }

    public static String getAppComments(int id) {
        // Comments come as a fixed first page of 20.
        return sameer_api + "post_comments/" + String.valueOf(id) + "?&ppp=20&page=1";
    }

    public static String addComments() {
        return sameer_api + "add_comment/";
    }

    public static String getSimilarApps(int id) {
        return sameer_api + "similar_apps/" + String.valueOf(id);
    }

    /**
     * For example, prefix "p" with the base path + "top_rated_apps?ppp=10&page=1&lang=en" gives
     * "p_top_rated_appsppp10page1langen". Slashes are kept, and a URL on another host keeps its
     * full host text.
     */
    public static String getUrlName(String url, String prefix) {
        return prefix + "_" + url
                .replace(sameer_api, "")
                .replace("&", "")
                .replace("=", "")
                .replace("?", "");
    }

    /**
     * Begins with "&", so the caller's URL must already contain a "?".
     */
    private static String getLang(Context context) {
        return "&lang=" + LocaleHelper.getLanguage(context);
    }
}
