/*
 * Holds the app list given at construction and shows it in a grid once the view exists.
 * showListView wires the search box to a filter that hands the adapter either the full list or a
 * matching sublist. mSearchName, set on each change, also decides whether getView highlights the
 * matches. A tap stores the chosen app in DataUtil.mAppBeanNow and opens AppDetailActivity,
 * sometimes after an ad for users who are neither VIP nor covered by ADSDK.mIsGDT.
 */
package com.lanvezo.xjcapktool.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcapktool.AD.ADSDK;
import com.lanvezo.xjcapktool.AD.MyApp;
import com.lanvezo.xjcapktool.R;
import com.lanvezo.xjcapktool.Util.ActivityUtil;
import com.lanvezo.xjcapktool.Util.DataUtil;
import com.lanvezo.xjcapktool.Util.RandomUtil;
import com.lanvezo.xjcapktool.wxapi.YYPaySDK;
import com.youyi.yyviewsdklibrary.Bean.AppBean;
import com.youyi.yyviewsdklibrary.View.MySearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists apps in a grid, with a search box that filters by app name or package name. The list
 * comes through the constructor. A fragment that the system recreates starts with an empty list.
 */
public class AppFragment extends Fragment {
    private static final String TAG = "AppFragment";
    private Context mContext;
    private MySearchView mIdSearchView;
    private GridView mIdGridview;
    private List<AppBean> mAppBeanList = new ArrayList<>();
    private MyAdapter mMyAdapter;
    private String mSearchName;

    public AppFragment() {

    }

    public AppFragment(Context context) {
        mContext = context;

    }

    /**
     * Keeps the caller's list object itself, not a copy, as the source for filtering.
     */
    public AppFragment(Context context, List<AppBean> infoList) {
        mContext = context;
        mAppBeanList = infoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity replaces any context given to a constructor; getView and
        // detailMethod later use this one.
        mContext = getActivity();
        View inflate = inflater.inflate(R.layout.fragment_app, null);
        mIdSearchView = inflate.findViewById(R.id.id_search_view);
        mIdGridview = inflate.findViewById(R.id.id_gridview);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search listener and adapter are built once per view, so a search survives a return.
        if (mIdGridview.getAdapter() == null) {
            showListView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 显示应用列表
     */
    private void showListView() {
        // The listener is registered before the adapter exists, but both happen in this one call
        // on the main thread, so change always finds mMyAdapter set.
        mIdSearchView.setOnTextChangeListener(new MySearchView.OnTextChangeListener() {
            @Override
            public void onclick(String word) {
            }

            @Override
            public void change(String s) {
                // Stored first because setData triggers getView, which reads mSearchName to decide
                // on highlighting.
                mSearchName = s;
                if (TextUtils.isEmpty(mSearchName)) {
                    // An empty query restores the full list.
                    mMyAdapter.setData(mAppBeanList);
                } else {
                    List<AppBean> list = new ArrayList<>();
                    for (AppBean infoBean : mAppBeanList
                    ) {
                        String appName = infoBean.getAppName().toLowerCase();
                        String packageName = infoBean.getPackageName().toLowerCase();
                        // Case-insensitive substring match on name or package. For example, query
                        // "NOT" becomes "not", which keeps an app named "Notes" or one whose
                        // package is com.example.notes.
                        String word = mSearchName.toLowerCase();

                        if (appName.equals(word) ||
                                appName.contains(word) ||
                                packageName.equals(word) ||
                                packageName.contains(word)) {
                            list.add(infoBean);
                        }
                    }
                    mMyAdapter.setData(list);
                }
            }
        });

        mMyAdapter = new MyAdapter(mAppBeanList);
        mIdGridview.setAdapter(mMyAdapter);
    }

    /**
     * 详情
     *
     * @param appBean AppBean
     */
    private void detailMethod(AppBean appBean) {
        // AppDetailActivity reads this shared field in onCreate, so it has to be set before the
        // launch.
        DataUtil.mAppBeanNow = appBean;
        ActivityUtil.skipActivity(mContext, AppDetailActivity.class);
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter {

        private List<AppBean> mList;

        public MyAdapter(List<AppBean> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated for every position.
            View inflate = View.inflate(mContext, R.layout.item_app, null);
            ImageView idImg = inflate.findViewById(R.id.id_img);
            TextView idAppName = inflate.findViewById(R.id.id_app_name);
            TextView idAppVersion = inflate.findViewById(R.id.id_app_version);
            TextView idAppPackName = inflate.findViewById(R.id.id_app_packname);
            final AppBean infoBean = mList.get(i);
            String appName = infoBean.getAppName();
            String packageName = infoBean.getPackageName();
            if (TextUtils.isEmpty(mSearchName)) {
                idAppName.setText(appName);
            } else {
                idAppName.setText(highlight(appName));
            }
            if (TextUtils.isEmpty(mSearchName)) {
                idAppPackName.setText(packageName);
            } else {
                idAppPackName.setText(highlight(packageName));
            }
            idAppVersion.setText("版本号：" + infoBean.getVersionName());
            Glide.with(mContext)
                    .load(infoBean.getAppIcon())
                    .into(idImg);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // VIP users, or any user while ADSDK.mIsGDT is set, go straight to the
                    // details.
                    if (ADSDK.mIsGDT || YYPaySDK.getVip(MyApp.getContext())) {
                        detailMethod(infoBean);
                        return;
                    }
                    int random = RandomUtil.getRandomNum(1, 4);
                    // An ad is shown only when the random number is 2. The details then open from
                    // the ad callback whether or not the ad was shown.
                    if (random == 2) {
                        ADSDK.getInstance().showAD(mContext, false, new ADSDK.OnADFinishListener() {
                            @Override
                            public void result(boolean isShow) {
                                detailMethod(infoBean);
                            }
                        });
                    } else {
                        detailMethod(infoBean);
                    }
                }
            });
            return inflate;
        }

        /**
         * Escapes the text and shows the search term red, ignoring case like the filter and keeping
         * the matched text as it is written.
         */
        private CharSequence highlight(String text) {
            // Example: text "A&B Notes" with search "note". Encoding gives "A&amp;B Notes", the
            // quoted case-insensitive pattern matches "Note", and $0 wraps that exact spelling in
            // a red font tag before fromHtml renders it. The search term is encoded too, so an "&"
            // in it matches the encoded "&amp;".
            return Html.fromHtml(TextUtils.htmlEncode(text).replaceAll("(?i)" + Pattern.quote(TextUtils.htmlEncode(mSearchName)), "<font color='#FF0000'>$0</font>"));
        }

        public void setData(List<AppBean> data) {
            // Swaps in the given list reference, not a copy; notifyDataSetChanged redraws the grid
            // from it.
            mList = data;
            notifyDataSetChanged();
        }
    }
}
