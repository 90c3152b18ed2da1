/*
 * Builds one section of six app tiles inside a container the caller supplies, and fills it either
 * from a URL or from a ready JSON array. The constructor inflates the layout and swaps it into the
 * container. show(url, ...) reads a 12-hour file cache keyed by the URL or fetches the data with
 * Volley, while show(JSONArray) wraps the array it is given. Both paths end in set_data, which
 * rebuilds appDataList and runs the showApp1 to showApp6 chain that writes each tile and finally
 * wires tile taps. Icons appear only through loadImages, which the network path calls after
 * set_data.
 */
package com.renvoto.apkStore.adapter;

import Utlis.CacheHelper;
import Utlis.CheckNet;
import Utlis.Helper;
import Utlis.SaveImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.data.AppData;
import com.renvoto.apkStore.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSection implements View.OnClickListener
{
    /**
     * Root of the inflated app_group layout. Every later findViewById lookup goes through it, so
     * show, setGroupTitle and hideButtonMore rely on the constructor having set it.
     */
    private View view;
    private ImageView img1, img2, img3, img4, img5, img6;
    private Context context;
    private onAppClickListener mListener;
    private onButtonMoreClickListener mButtonMoreListener;
    /**
     * Cache file name for CacheHelper, copied from the URL given to show. show(JSONArray) leaves
     * it unchanged and never writes the cache.
     */
    private String url_name;
    private View container;
    /**
     * Apps of the current response in server order, where index i backs tile i+1. It stays empty
     * until set_data accepts a response.
     */
    private List<AppData> appDataList=new ArrayList<>();


    public AppSection(Context context, View container) {

        this.context = context;
        this.container = container;


        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            view = inflater.inflate(R.layout.app_group, (ViewGroup) container, false);
            img1 = view.findViewById(R.id.img1);
            img2 = view.findViewById(R.id.img2);
            img3 = view.findViewById(R.id.img3);
            img4 = view.findViewById(R.id.img4);
            img5 = view.findViewById(R.id.img5);
            img6 = view.findViewById(R.id.img6);

            Helper.setHeightEqualWidth(img1);
            Helper.setHeightEqualWidth(img2);
            Helper.setHeightEqualWidth(img3);
            Helper.setHeightEqualWidth(img4);
            Helper.setHeightEqualWidth(img5);
            Helper.setHeightEqualWidth(img6);


            ((ViewGroup) container).removeAllViews();
            ((ViewGroup) container).addView(view);

        }


    }




    public void show(String url,final boolean useCacheIsEnable) {
        // Kept for get_data and set_data, which use it as the cache file name.
        url_name = url.toString();


        // mButtonMoreListener is read at tap time, so setButtonMoreClick must have been called
        // before the user taps "more".
        LinearLayout more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonMoreListener.onButtonMoreClick();
            }
        });




        get_data(url,useCacheIsEnable);

    }
    public void show(JSONArray appsJsonArray) {


        // Wrapping the array under "apps" gives it the same shape as a server response, so
        // set_data parses both alike.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("apps", appsJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonMoreListener.onButtonMoreClick();
            }
        });


        // Passing false keeps this data out of the cache. No icons are loaded here, so loadImages
        // has to be called for images to appear.
        set_data(jsonObject, false);

    }




    /**
     * Only reads view, so it works any time after construction.
     */
    public void setGroupTitle(String title){
        TextView title_text=view.findViewById(R.id.group_title);
        title_text.setText(title);
    }


    public void hideButtonMore(){
        // GONE takes the button out of the layout as well as hiding it.
        view.findViewById(R.id.more).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        // Maps each tile id to a list index, item1 to 0 through item6 to 5. Unlike the handlers
        // set in showApp6, it does not save the icon first.
        switch (view.getId()) {
            case R.id.more:
                mButtonMoreListener.onButtonMoreClick();
                break;

            case R.id.item1:
                mListener.onAppClick(appDataList.get(0));
                break;
            case R.id.item2:
                mListener.onAppClick(appDataList.get(1));
                break;
            case R.id.item3:
                mListener.onAppClick(appDataList.get(2));
                break;
            case R.id.item4:
                mListener.onAppClick(appDataList.get(3));
                break;
            case R.id.item5:
                mListener.onAppClick(appDataList.get(4));
                break;
            case R.id.item6:
                mListener.onAppClick(appDataList.get(5));
                break;


        }
    }
    public void setOnAppClick(onAppClickListener onAppClick) {
        this.mListener = onAppClick;
    }

    public void setButtonMoreClick(onButtonMoreClickListener onButtonMoreClick) {
        this.mButtonMoreListener = onButtonMoreClick;
    }


    private void get_data(String url,final boolean useCacheIsEnable) {


        // Use the cached response while it is younger than 12 hours
        if (useCacheIsEnable&&CacheHelper.isFileModified(context.getApplicationContext(),url_name,12L*CacheHelper.HOUR)) {
            try {
                // Parses the stored response text. Because set_data gets the same true flag, the
                // parsed copy is written to the cache again.
                JSONObject jsonObj = new JSONObject(CacheHelper.getStringCacheFile(context.getApplicationContext(), url_name));
                set_data(jsonObj, useCacheIsEnable);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // A cached file that fails to parse triggers a second call with the flag false.
                // That call skips the cache check and goes to the network, and its response is
                // then not written back to the cache.
                get_data(url,false);
            }
            // The cache path ends here without a request and without calling loadImages.
            return;
        }


        // Offline, only a toast is shown and the tiles keep whatever they showed before.
        if (!new CheckNet().check(context)) {
            Toast.makeText(context, R.string.MSG_CONNECTION_FAILED, Toast.LENGTH_SHORT).show();
        } else {



            // The user info map becomes the JSON body sent with the request.
            Map<String, String> postParam = new User(context).getCheckUserInf();
            JSONObject jsonObject = new JSONObject(postParam);




            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // set_data runs before loadImages so appDataList holds the new apps
                            // when icons are requested. A refused response leaves the old list,
                            // and its icons are reloaded.
                            set_data(response, useCacheIsEnable);
                            loadImages();



                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged, and the section keeps its previous content.
                    error.printStackTrace();
                }
            });
            // Sets a 15-second timeout with two retries, so there are up to three attempts in all,
            // each timeout grown by Volley's default backoff multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley's own response cache is off, so the only caching is the CacheHelper file
            // written in set_data.
            jsonObjReq.setShouldCache(false);
            Helper.send(context, jsonObjReq);
        }
    }

    /**
     * Replaces appDataList, so after a second call (a refresh) its apps are the ones shown. The
     * list needs at least six entries, because showApp1 to showApp6 and loadImages read indices 0
     * to 5; a response with fewer is refused like bad JSON before anything is added.
     */
    private void set_data(JSONObject response, boolean useCacheIsEnable){
        try {
            JSONArray appsJsonArray = response.getJSONArray("apps");
            if (appsJsonArray.length() < 6) throw new JSONException("fewer than six apps: " + appsJsonArray.length());
            // Clearing only after the size check means a refused response leaves the list and
            // tiles from the previous load intact.
            appDataList.clear();

            // Every app is kept, not only six. For example, ten apps give a ten-entry list, and
            // the tiles show indices 0 to 5.
            for (int i = 0; i < appsJsonArray.length(); i++) {

                JSONObject appJsonObject = appsJsonArray.getJSONObject(i);

                appDataList.add(new AppData(appJsonObject));

            }
            // Starts the chain that fills all six tiles in order and ends by wiring their taps.
            showApp1();
            // Only the URL path with caching on stores the response, as its full JSON text under
            // url_name.
            if (useCacheIsEnable)
                CacheHelper.createStringCacheFile(context.getApplicationContext(),response.toString(),url_name);



        }catch (JSONException e){
            // Any JSON problem, including the six-app check, ends here as a long toast with the
            // exception text.
            Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
        }
    }


    public void loadImages(){

        // There is nothing to load before the first accepted response. After one, set_data's check
        // means indices 0 to 5 exist.
        if (appDataList.size()==0)
            return;

             // Each icon URL comes from the matching AppData. default_img shows until Glide
             // finishes, then the icon cross-fades in. The application context ties the load to
             // the app rather than to the host screen.
             Glide.with(context.getApplicationContext()).load(appDataList.get(0).image).placeholder(R.drawable.default_img).crossFade().into(img1);
             Glide.with(context.getApplicationContext()).load(appDataList.get(1).image).placeholder(R.drawable.default_img).crossFade().into(img2);
             Glide.with(context.getApplicationContext()).load(appDataList.get(2).image).placeholder(R.drawable.default_img).crossFade().into(img3);
             Glide.with(context.getApplicationContext()).load(appDataList.get(3).image).placeholder(R.drawable.default_img).crossFade().into(img4);
             Glide.with(context.getApplicationContext()).load(appDataList.get(4).image).placeholder(R.drawable.default_img).crossFade().into(img5);
             Glide.with(context.getApplicationContext()).load(appDataList.get(5).image).placeholder(R.drawable.default_img).crossFade().into(img6);




    }


    private void loadImg(String url, ImageView img) {
        String url_new = "http://www.apps-host.example/index.php?pg=test2&&url=" + url;
         Glide.with(context.getApplicationContext()).load(url_new).placeholder(R.drawable.default_img).crossFade().into(img);
    }






    /**
     * Callback for a tapped tile, given that tile's AppData. It is set by setOnAppClick and read
     * at tap time.
     */
    public interface onAppClickListener {
        public void onAppClick(AppData appData);

    }

    /**
     * Callback for the "more" button, set by setButtonMoreClick.
     */
    public interface onButtonMoreClickListener {
        public void onButtonMoreClick();

    }



    /**
     * Writes tile 1's name, size and rating, then calls showApp2. Each step calls the next, so the
     * tiles are filled in order and showApp6 finishes with the click wiring.
     */
    private void showApp1() {

        AppData appData = appDataList.get(0);


        TextView name1=view.findViewById(R.id.name1);
        TextView size1=view.findViewById(R.id.size1);
        RatingBar rating_bar1=view.findViewById(R.id.rating_bar1);

        name1.setText(appData.name);
        size1.setText(appData.size);
        // getRating5 yields text that is parsed to a float for the RatingBar.
        rating_bar1.setRating(Float.parseFloat(appData.getRating5()));

        showApp2();
    }
    private void showApp2() {

        AppData appData = appDataList.get(1);


        TextView name2=view.findViewById(R.id.name2);
        TextView size2=view.findViewById(R.id.size2);
        RatingBar rating_bar2=view.findViewById(R.id.rating_bar2);

        name2.setText(appData.name);
        size2.setText(appData.size);
        rating_bar2.setRating(Float.parseFloat(appData.getRating5()));

        showApp3();
    }
    private void showApp3() {
        AppData appData = appDataList.get(2);


        TextView name3=view.findViewById(R.id.name3);
        TextView size3=view.findViewById(R.id.size3);
        RatingBar rating_bar3=view.findViewById(R.id.rating_bar3);

        name3.setText(appData.name);
        size3.setText(appData.size);
        rating_bar3.setRating(Float.parseFloat(appData.getRating5()));

        showApp4();
    }
    private void showApp4() {
        AppData appData = appDataList.get(3);


        TextView name4=view.findViewById(R.id.name4);
        TextView size4=view.findViewById(R.id.size4);
        RatingBar rating_bar4=view.findViewById(R.id.rating_bar4);

        name4.setText(appData.name);
        size4.setText(appData.size);
        rating_bar4.setRating(Float.parseFloat(appData.getRating5()));

        showApp5();
    }
    private void showApp5() {
        AppData appData = appDataList.get(4);


        TextView name5=view.findViewById(R.id.name5);
        TextView size5=view.findViewById(R.id.size5);
        RatingBar rating_bar5=view.findViewById(R.id.rating_bar5);

        name5.setText(appData.name);
        size5.setText(appData.size);
        rating_bar5.setRating(Float.parseFloat(appData.getRating5()));

        showApp6();
    }
    private void showApp6() {
        AppData appData = appDataList.get(5);


        TextView name6=view.findViewById(R.id.name6);
        TextView size6=view.findViewById(R.id.size6);
        RatingBar rating_bar6=view.findViewById(R.id.rating_bar6);

        name6.setText(appData.name);
        size6.setText(appData.size);
        rating_bar6.setRating(Float.parseFloat(appData.getRating5()));



        // Handlers are attached after all six tiles are written and are replaced on each refresh.
        // They read appDataList at tap time, so a tap after a refresh gets the newer app.
        LinearLayout item1 = view.findViewById(R.id.item1);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's drawing cache is saved under the name "app_icon" and the result
                // stored in Cache_image before the listener runs, so the receiver gets the saved
                // icon. Every tile uses that same name.
                img1.buildDrawingCache();
                Bitmap bmap = img1.getDrawingCache();

                appDataList.get(0).Cache_image=SaveImage.saveToInternalStorage(context,bmap,"app_icon");
                mListener.onAppClick(appDataList.get(0));

            }
        });


        LinearLayout item2 = view.findViewById(R.id.item2);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img2.buildDrawingCache();
                Bitmap bmap = img2.getDrawingCache();

                appDataList.get(1).Cache_image=SaveImage.saveToInternalStorage(context,bmap,"app_icon");
                mListener.onAppClick(appDataList.get(1));
            }
        });


        LinearLayout item3 = view.findViewById(R.id.item3);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img3.buildDrawingCache();
                Bitmap bmap = img3.getDrawingCache();
                appDataList.get(2).Cache_image= SaveImage.saveToInternalStorage(context,bmap,"app_icon");
                mListener.onAppClick(appDataList.get(2));
            }
        });


        LinearLayout item4 = view.findViewById(R.id.item4);
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img4.buildDrawingCache();
                Bitmap bmap = img4.getDrawingCache();
                appDataList.get(3).Cache_image= SaveImage.saveToInternalStorage(context,bmap,"app_icon");
                mListener.onAppClick(appDataList.get(3));
            }
        });

        LinearLayout item5 = view.findViewById(R.id.item5);
        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img5.buildDrawingCache();
                Bitmap bmap = img5.getDrawingCache();
                appDataList.get(4).Cache_image= SaveImage.saveToInternalStorage(context,bmap,"app_icon");
                mListener.onAppClick(appDataList.get(4));
            }
        });

        LinearLayout item6 = view.findViewById(R.id.item6);
        item6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img6.buildDrawingCache();
                Bitmap bmap = img6.getDrawingCache();
                appDataList.get(5).Cache_image= SaveImage.saveToInternalStorage(context,bmap,"app_icon");
                mListener.onAppClick(appDataList.get(5));
            }
        });
    }





}
