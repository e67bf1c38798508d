/*
 * Shows the user's feedback in a pull-to-refresh list, reloads it from the server on each resume
 * and each pull, and deletes an entry after a long press and confirmation. Network callbacks parse
 * the response and post the result to mHandler, whose MSG_UPDATE_FEEDBACK_LIST case stores it in
 * mList, stops the refresh indicator and hands it to the adapter. A delete removes the matching id
 * from mList locally instead of reloading. The add button opens the screen for writing new
 * feedback.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.FeedbackListAdapter;
import com.rallador.rec.entity.FeedbackInfo;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshDragListView;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈信息
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    private final static int MSG_UPDATE_FEEDBACK_LIST = 0;

    private ImageView btnAdd;
    private FeedbackListAdapter mAdapter;
    private PullToRefreshDragListView mListView;
    /**
     * Shared by the network callbacks, the handler and, after each update message, the adapter,
     * which holds the same object.
     */
    private List<FeedbackInfo> mList = null;
    private PreferenceUtil ps;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper; fields
     * initialise while the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_FEEDBACK_LIST:
                    // Replaces mList with the list carried in msg.obj, which for a reload is a
                    // fresh list and for a delete is the same mList object.
                    mList = (List<FeedbackInfo>) msg.obj;
                    mListView.onRefreshComplete();
                    mAdapter.changeFeedbackList(mList);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ps = new PreferenceUtil(this);

        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_feedback_list);
    }

    public void initView() {
        setTitleText(R.string.label_feedback);
        btnAdd = (ImageView)findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        mListView = (PullToRefreshDragListView) findViewById(R.id.listview);
        // An empty ArrayList satisfies the adapter's cast and shows no rows until the first load.
        mList = new ArrayList<FeedbackInfo>();
        mAdapter = new FeedbackListAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume also picks up an entry just added on the add screen.
        queryFeedbackList();
    }

    /**
     * 获取反馈列表
     */
    private void queryFeedbackList() {
        RecHttpApi.getInstance().getFeedback(new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    dismissProgressDialog();
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            // fromJson builds a new ArrayList each time, so the adapter's cast
                            // holds for the list sent to the handler.
                            mList = fromJson(data);
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_FEEDBACK_LIST, mList));
                        } else {
                            int code = jo.optInt("code");
                            // On a failed response the handler is not used, so the refresh
                            // indicator is stopped here directly.
                            mListView.onRefreshComplete();
                            showShortToast(ResultCode.getErrorMsg(FeedbackActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                mListView.onRefreshComplete();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

    /**
     * 删除反馈信息
     *
     * @param feedbackId 反馈信息ID
     */
    private void deleteFeedback(final String feedbackId) {
        RecHttpApi.getInstance().deleteFeedback(feedbackId, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    dismissProgressDialog();
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            // Removes only the first entry with a matching id and stops, since
                            // removing shifts later indices; the list is posted to the handler
                            // even when nothing matched, which still redraws and stops the
                            // indicator.
                            if (mList != null && mList.size() > 0) {
                                for (int i = 0; i < mList.size(); i++) {
                                    // Ids from fromJson are never null because optString returns
                                    // an empty string for a missing key.
                                    if (mList.get(i).getId().equals(feedbackId)) {
                                        mList.remove(mList.get(i));
                                        break;
                                    }
                                }
                            }
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_FEEDBACK_LIST, mList));
                        } else {
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(FeedbackActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }

    public void onItemLongClickAction(final FeedbackInfo feedback) {
        // The confirm action shows a progress dialog that the callbacks in deleteFeedback close.
        showSelectDialog(R.string.tip_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog(R.string.tip_delete_feedback);
                if (feedback != null) {
                    deleteFeedback(feedback.getId());
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                PageManager.startAddFeedbackAct(this);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The refresh indicator is stopped by the handler after a successful response, and by
        // the failure callbacks.
        queryFeedbackList();
    }

    /**
     * 解析反馈信息
     *
     * @param json 反馈信息JSON串
     */
    private List<FeedbackInfo> fromJson(String json) throws JSONException {
        // Always returns a non-null list; a response without a "list" array yields an empty one.
        List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
        if (!StringUtil.isEmptyJson(json)) {
            JSONArray arr = new JSONObject(json).optJSONArray("list");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // An element that is not a JSON object makes getJSONObject throw, which aborts
                    // the whole parse; the caller only logs the exception.
                    JSONObject jo = arr.getJSONObject(i);
                    FeedbackInfo feedbackInfo = new FeedbackInfo();
                    feedbackInfo.setId(jo.optString("id"));
                    feedbackInfo.setContent(jo.optString("content"));
                    // optLong gives 0 for a missing time, which the adapter shows as blank or
                    // hides.
                    feedbackInfo.setFeedbackTime(jo.optLong("feedbackTime"));
                    feedbackInfo.setReply(jo.optString("reply"));
                    feedbackInfo.setReplyTime(jo.optLong("replyTime"));
                    list.add(feedbackInfo);
                }
            }
        }
        return list;
    }
}
