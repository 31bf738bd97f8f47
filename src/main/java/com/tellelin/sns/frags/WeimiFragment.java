/*
 * Shows a pull-to-refresh grid of Dynamic items under four tabs. The tabs select a category code
 * in flag: "0" new, "1" hot, "2" discover, "3" near. Choosing a tab, or pulling down, replaces
 * dynamicList and the adapter with a fresh result. Pulling up appends the next batch, passing back
 * the id stored from the previous response. Tapping an item either opens an ad dialog or starts
 * the detail screen, whose returned item is patched into the list, written to the cache and
 * redrawn. The shared state is flag, id, page, dynamicList and mda, all read and written on these
 * callback paths.
 */
package com.tellelin.sns.frags;

import android.content.Intent;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.activity.adapter.WeimiAdapter;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.listeners.LoadingAdsListener;
import com.tellelin.sns.ui.AdDialog;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吐槽墙
 */
public class WeimiFragment extends BaseFragment implements View.OnClickListener{
    /**
     * The grid wrapped by the pull-to-refresh view; both refresh directions are handled by
     * MyOnRefreshListener.
     */
    private PullToRefreshGridView lvDynamic;
    private LinearLayout lin_new, lin_hot, lin_discover, lin_near;
    private TextView tv_new, tv_hot, tv_discover, tv_near;
    private ImageView img_new, img_hot, img_discover, img_near;
    private WeimiAdapter mda;
    /**
     * The tab category sent with every request and passed to each new adapter. It starts as "0",
     * but initViews switches it to "1" before the first load.
     */
    private String flag = "0";
    /**
     * Items behind the grid. A pull-down swaps in a new list, a pull-up adds to the end, and
     * onActivityResult replaces single entries.
     */
    private LinkedList<Dynamic> dynamicList = new LinkedList<Dynamic>();
    /**
     * Set to 1 after each pull-down and raised by one per successful pull-up. For example, one
     * reload followed by two appends leaves it at 3.
     */
    private int page;
    /**
     * Used both as the request code when starting the detail screen and as the result code that
     * asks for one item to be replaced.
     */
    private static int MSG_REFRESH_ITEM = 2;
    /**
     * A result code that replaces the first item of the list instead of an item at a given
     * position.
     */
    private static int MSG_REFRESH_ITEM_FOR_THEME = 3;
    int requestCodenew = 1;
    /**
     * Taken from the "id" field of each successful response. A pull-up sends it back; a pull-down
     * sends an empty string instead.
     */
    private String id = "";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tellelin.framework.BaseFragment#initViews(android.view.View)
     */
    @Override
    protected void initViews(View containerView) {
        lin_new = (LinearLayout) containerView.findViewById(R.id.lin_new);
        lin_hot = (LinearLayout) containerView.findViewById(R.id.lin_hot);
        lin_discover = (LinearLayout) containerView.findViewById(R.id.lin_discover);
        lin_near = (LinearLayout) containerView.findViewById(R.id.lin_near);
        tv_new = (TextView) containerView.findViewById(R.id.tv_new);
        tv_hot = (TextView) containerView.findViewById(R.id.tv_hot);
        tv_discover = (TextView) containerView.findViewById(R.id.tv_discover);
        tv_near = (TextView) containerView.findViewById(R.id.tv_near);
        img_new = (ImageView) containerView.findViewById(R.id.img_new);
        img_hot = (ImageView) containerView.findViewById(R.id.img_hot);
        img_discover = (ImageView) containerView.findViewById(R.id.img_discover);
        img_near = (ImageView) containerView.findViewById(R.id.img_near);
        // The tab views must be looked up first, because toHotSecrets recolours them before
        // starting the first load for tab "1".
        toHotSecrets();
        initView(containerView);
        lin_new.setOnClickListener(this);
        lin_hot.setOnClickListener(this);
        lin_discover.setOnClickListener(this);
        lin_near.setOnClickListener(this);
    }

    /**
     * Frees the player of the grid's adapter; each adapter replaced by a reload frees its own
     * when it goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mda != null) mda.release();
    }

    /**
     * Applies an edited item returned by the detail screen. For result code 2 with extra position
     * 4, it does dynamicList.set(4, dynamic). The list is then written to the cache under key 3
     * and the grid is redrawn. Results with no Intent, or with a position of -1 (the default when
     * the extra is absent), change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == MSG_REFRESH_ITEM) {
                int position = data.getIntExtra("position", -1);
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                if (position != -1) {
                    // The position sent to the detail screen is already the list index, including
                    // on the "1" tab, so it is used here without adjustment.
                    dynamicList.set(position, dynamic);
                    Global.getInstance().writeCachedList(3, dynamicList);
                    mda.notifyDataSetChanged();
                }
            } else if (resultCode == MSG_REFRESH_ITEM_FOR_THEME) {
                // This branch does not read a position; the returned item always overwrites index
                // 0.
                Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                dynamicList.set(0, dynamic);
                Global.getInstance().writeCachedList(3, dynamicList);
                mda.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wires the grid: labels for the pull gesture, the load listener for both directions, and item
     * taps.
     */
    private void initView(View container) {
        lvDynamic = (PullToRefreshGridView) container
                .findViewById(R.id.a_gried_new);
        lvDynamic
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<GridView>() {
                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<GridView> refreshView,
                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // The labels are reset only in the PULL_TO_REFRESH state, so the
                        // last-updated time is stamped when a pull begins rather than when loading
                        // ends.
                        if (state
                                .equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                            refreshView
                                    .getLoadingLayoutProxy()
                                    .setPullLabel(
                                            getString(R.string.pull_to_refresh));
                            refreshView
                                    .getLoadingLayoutProxy()
                                    .setReleaseLabel(
                                            getString(R.string.release_to_refresh));
                            refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                                            getString(R.string.loading));
                            // Formats the current moment as an abbreviated date and time, which is
                            // shown after the "updated" label.
                            String label = DateUtils.formatDateTime(
                                            aq.getContext(),
                                            System.currentTimeMillis(),
                                            DateUtils.FORMAT_SHOW_TIME
                                                    | DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                            refreshView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(
                                            getString(R.string.updated) + " : " + label);
                        }
                    }
                });
        lvDynamic.setOnRefreshListener(new MyOnRefreshListener());
        lvDynamic
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String type = "";
                        int index = -1;
                        Intent intent = new Intent();
                        // On the "1" tab the clicked position is one past the list index, so one
                        // is subtracted. On the other tabs it maps directly. index keeps the list
                        // index for later use.
                        if ("1".equals(flag)) {
                            type = dynamicList.get(position - 1).getType();
                            index = position - 1;
                            intent.putExtra("dynamic", dynamicList.get(position - 1));
                        } else {
                            type = dynamicList.get(position).getType();
                            index = position;
                            intent.putExtra("dynamic", dynamicList.get(position));
                        }
                        // Items of type "2" open an AdDialog built from the item's name, url and
                        // size. Its listener passes the title and url to FileUtils.downApk.
                        if ("2".equals(type)) {
                            Dynamic d = dynamicList.get(index);
                            AdDialog ad = new AdDialog(getActivity(),
                                    d.getName(), d.getUrl(), d.getSize(),
                                    new LoadingAdsListener() {
                                        public void loadingAdsListener(String title,
                                                                       String url) {
                                            FileUtils.downApk(getActivity(), title,
                                                    url);
                                        }
                                    });
                            ad.show();
                        } else {
                            // Any other type goes to TucaoDetailActivity with level 0 and the list
                            // index. These extras are what onActivityResult reads back when it
                            // replaces the item.
                            intent.putExtra("level", 0);
                            intent.putExtra("position", index);
                            intent.setClass(getActivity(), TucaoDetailActivity.class);
                            getActivity().startActivityForResult(intent, MSG_REFRESH_ITEM);
                        }
                    }
                });
    }

    @Override
    protected int getContainerView() {
        return R.layout.a_weimi_fragment;
    }

    /**
     * Each tab sets its flag, colours its own text purple with the pressed bar image, and resets
     * the other three to black with the normal image. The reload after the switch runs for every
     * click, even one on the tab that is already selected.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_new:
                flag = "0";
                tv_new.setTextColor(getResources().getColor(R.color.purple));
                img_new.setImageResource(R.drawable.title_bar_press);
                tv_hot.setTextColor(getResources().getColor(R.color.black));
                img_hot.setImageResource(R.drawable.title_bar_normal);
                tv_discover
                        .setTextColor(getResources().getColor(R.color.black));
                img_discover.setImageResource(R.drawable.title_bar_normal);
                tv_near.setTextColor(getResources().getColor(R.color.black));
                img_near.setImageResource(R.drawable.title_bar_normal);
                break;
            case R.id.lin_hot:
                flag = "1";
                tv_hot.setTextColor(getResources().getColor(R.color.purple));
                img_hot.setImageResource(R.drawable.title_bar_press);
                tv_new.setTextColor(getResources().getColor(R.color.black));
                img_new.setImageResource(R.drawable.title_bar_normal);
                tv_discover
                        .setTextColor(getResources().getColor(R.color.black));
                img_discover.setImageResource(R.drawable.title_bar_normal);
                tv_near.setTextColor(getResources().getColor(R.color.black));
                img_near.setImageResource(R.drawable.title_bar_normal);
                break;
            case R.id.lin_discover:
                flag = "2";
                tv_discover
                        .setTextColor(getResources().getColor(R.color.purple));
                img_discover.setImageResource(R.drawable.title_bar_press);
                tv_hot.setTextColor(getResources().getColor(R.color.black));
                img_hot.setImageResource(R.drawable.title_bar_normal);
                tv_new.setTextColor(getResources().getColor(R.color.black));
                img_new.setImageResource(R.drawable.title_bar_normal);
                tv_near.setTextColor(getResources().getColor(R.color.black));
                img_near.setImageResource(R.drawable.title_bar_normal);
                break;
            case R.id.lin_near:
                flag = "3";
                tv_near.setTextColor(getResources().getColor(R.color.purple));
                img_near.setImageResource(R.drawable.title_bar_press);
                tv_hot.setTextColor(getResources().getColor(R.color.black));
                img_hot.setImageResource(R.drawable.title_bar_normal);
                tv_discover
                        .setTextColor(getResources().getColor(R.color.black));
                img_discover.setImageResource(R.drawable.title_bar_normal);
                tv_new.setTextColor(getResources().getColor(R.color.black));
                img_new.setImageResource(R.drawable.title_bar_normal);
                break;
        }
        requstDataPullDown();
    }


    /**
     * Reloads the current tab from the start by sending an empty id. On a fault or error, only the
     * refresh indicator is stopped, and the current list and adapter stay as they are.
     */
    private void requstDataPullDown() {
        g.mydynamic(aq, "", "", "linux", flag, new OnResultReturnListener() {
            @Override
            public void onFault(Throwable error) {
                lvDynamic.onRefreshComplete();
            }

            @Override
            public void onError(MAppException e) {
                lvDynamic.onRefreshComplete();
            }

            @Override
            public void onComplete(JSONObject datapack) {
                try {
                    String str = datapack.getString("data");
                    // This id is stored so that the next pull-up continues from this response.
                    id = datapack.getString("id");
                    dynamicList = JsonUtils.parse2DynamicList(str);
                    // The old adapter's player is freed before the adapter is replaced, since only
                    // the current adapter is freed in onDestroy.
                    if (mda != null) mda.release();
                    mda = new WeimiAdapter(aq, dynamicList,
                            flag);
                    lvDynamic.setAdapter(mda);
                    lvDynamic.onRefreshComplete();
                    // The paging count restarts at 1 whenever the list is replaced.
                    page = 1;
                } catch (JSONException e) {
                    showToast("已加载全部内容.");
                    dynamicList = new LinkedList<Dynamic>();
                    if (mda != null) mda.release();
                    mda = new WeimiAdapter(aq, dynamicList,
                            flag);
                    lvDynamic.setAdapter(mda);
                    lvDynamic.onRefreshComplete();
                    page = 1;
                }
            }
        });
    }

    /**
     * OnRefreshListener2 gives separate callbacks for each direction: pulling down reloads from
     * the start, and pulling up appends.
     */
    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            requstDataPullDown();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            requstDataSlideDown(page);
        }
    }

    /**
     * Switches to tab "3" exactly as tapping its header does, then reloads; it can be called from
     * outside the fragment.
     */
    public void toNearSecrets() {
        flag = "3";
        tv_near.setTextColor(getResources().getColor(R.color.purple));
        img_near.setImageResource(R.drawable.title_bar_press);
        tv_hot.setTextColor(getResources().getColor(R.color.black));
        img_hot.setImageResource(R.drawable.title_bar_normal);
        tv_discover.setTextColor(getResources().getColor(R.color.black));
        img_discover.setImageResource(R.drawable.title_bar_normal);
        tv_new.setTextColor(getResources().getColor(R.color.black));
        img_new.setImageResource(R.drawable.title_bar_normal);
        requstDataPullDown();
    }

    /**
     * Switches to tab "1" and reloads, in the same way as tapping its header. initViews uses it to
     * make this tab the first one shown.
     */
    public void toHotSecrets() {
        flag = "1";
        tv_hot.setTextColor(getResources().getColor(R.color.purple));
        img_hot.setImageResource(R.drawable.title_bar_press);
        tv_new.setTextColor(getResources().getColor(R.color.black));
        img_new.setImageResource(R.drawable.title_bar_normal);
        tv_discover.setTextColor(getResources().getColor(R.color.black));
        img_discover.setImageResource(R.drawable.title_bar_normal);
        tv_near.setTextColor(getResources().getColor(R.color.black));
        img_near.setImageResource(R.drawable.title_bar_normal);
        requstDataPullDown();
    }

    /**
     * Appends the next batch for the current tab, using the id kept from the previous response.
     */
    public void requstDataSlideDown(int page) {
        // The list can be null because a pull-down stores the parse result as it is. With nothing
        // loaded there is nothing to continue from, so no request is sent.
        if (dynamicList == null || dynamicList.size()==0) {
            // The Handler posts to the looper of the calling thread. After one second it stops the
            // refresh indicator.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    lvDynamic.onRefreshComplete();
                }
            }, 1000);
        } else {
            // Unlike the pull-down, this request passes the stored id, and the id from its
            // response replaces it for the next pull-up.
            g.mydynamic(aq, "", id, "linux", flag, new OnResultReturnListener() {
                @Override
                public void onFault(Throwable error) {
                    lvDynamic.onRefreshComplete();
                }

                @Override
                public void onError(MAppException e) {
                    lvDynamic.onRefreshComplete();
                }

                @Override
                public void onComplete(JSONObject datapack) {
                    try {
                        String str = datapack.getString("data");
                        id = datapack.getString("id");
                        LinkedList<Dynamic> temp =  JsonUtils.parse2DynamicList(str);
                        // A null parse result means no more items: the toast is shown, and the
                        // list and page count are left unchanged.
                        if (temp == null) {
                            showToast("已加载全部内容.");
                            lvDynamic.onRefreshComplete();
                        } else {
                            // New items are added after the existing ones, and the current adapter
                            // is told to redraw rather than being replaced.
                            dynamicList.addAll(temp);
                            mda.notifyDataSetChanged();
                            lvDynamic.onRefreshComplete();
                            // The qualified name is needed because the parameter named page hides
                            // the field; a plain page++ would change only the local copy.
                            WeimiFragment.this.page++;
                        }
                    } catch (JSONException e) {
                        showToast("已加载全部内容.");
                        lvDynamic.onRefreshComplete();
                    }
                }
            });
        }
    }
}
