/*
 * Shows one category's messages in a ListView and pages through them. onCreate reads the category
 * id from the arguments; onViewCreated sends the first MessageListReq, and displayMessage builds
 * the adapter and footer from the parsed rows. parseMessageList stores the last row's order value
 * as a cursor in the order field, and call() sends it to fetch the next batch of limit rows when
 * EndlessScrollListener reports the bottom. isLoading lets only one load-more run at a time, and
 * stays false after an empty page or an error. Tapping a row marks it read locally, posts
 * UnreadMessageCount for the tab badge, and opens the detail fragment.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.event.UnreadMessageCount;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.model.req.MessageListReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MessageListRes;
import com.miterex.sdk.uisdk.adapter.MessageAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;
import com.miterex.sdk.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxListMessageFragment extends BaseFragment implements EndlessScrollListener.BottomListener{

    /**
     * Argument key for the category id; MailBoxFragment sets it for every page.
     */
    public static final String CATE_MAIL_BOX_ID = "CATE_MAIL_BOX_ID";
    public static final String DATA = "ARG_DATA";

    private List<Message> messageList = new ArrayList<>();
    private ListView listView;
    private MessageAdapter adapter;
    private View footerView;
    /**
     * True when a load-more may start: call() sets it false before sending, a non-empty page sets
     * it true again, and an empty page or an error leaves it false, so no more pages are
     * requested.
     */
    private boolean isLoading = true;
    /**
     * Paging cursor: "" for the first request, then the order value of the last message parsed so
     * far.
     */
    private String order = "";
    /**
     * Number of rows asked for in each request, both the first one and every load-more.
     */
    private int limit = 40;
    private TextView tvDataStatus;
    private String cateMailBoxId;
    /**
     * Read state of the tapped row before it is flipped to READ, so the detail page learns whether
     * the message was already read.
     */
    private int readBeforeClick = 0;


    public static MailBoxListMessageFragment newInstance() {
        return new MailBoxListMessageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            cateMailBoxId = getArguments().getString(CATE_MAIL_BOX_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

       tvDataStatus  = (TextView)view.findViewById(R.id.dataStatus);

        listView = (ListView) view.findViewById(R.id.listViewGiftCode);

        // Inflated against listView for its layout params but not attached; displayMessage adds
        // it, and it is removed when paging ends or fails.
        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.layout_footer, listView, false);

        MessageListReq messageListReq = new MessageListReq(CacheUtils.getMytoken(), cateMailBoxId, order, limit);
        RequestAsyncTask mailboxRequest = new RequestAsyncTask(getHostActivity(), MessageListRes.class, new RequestAsyncTask.OnRequestResponse<MessageListRes>() {
            @Override
            public void onSuccess(MessageListRes response) {
               try {

                   // An empty array shows the no-data status; any other response hides it and goes
                   // on to be rendered.
                   if ( response != null && response.getMessageListJson()!=null && response.getMessageListJson().length()==0) {                           // No message
                       tvDataStatus.setVisibility(View.VISIBLE);
                   } else {
                       tvDataStatus.setVisibility(View.GONE);
                       displayMessage(response.getMessageListJson());
                   }


               } catch (Exception exp) {
                  MiteRexSDKDebug.logExeption(exp);
               }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // A failed first load also shows the no-data status, so the list area is not left
                // blank.
                tvDataStatus.setVisibility(View.VISIBLE);
                MailBoxListMessageFragment.this.handleCommonErrorRequest(errorRes);
            }
        });

        mailboxRequest.setShowLoading(false);

        mailboxRequest.execute(messageListReq);


        // Show message detail to mail box message detail fragment
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                 try {

                     // Captured before the change below, which would otherwise always send READ to
                     // the detail page.
                     readBeforeClick=messageList.get(position).read;
                     // Only unread rows post the event, so opening the same message again does not
                     // lower its tab's count a second time.
                     if(messageList.get(position).read == Constant.READ_MESSAGE.UNREAD){

                         messageList.get(position).read = Constant.READ_MESSAGE.READ;
                         // Refreshes the row at once to its read look, before the detail page is
                         // shown.
                         adapter.notifyDataSetChanged();

                         UnreadMessageCount unreadMessageCount = new UnreadMessageCount();
                         unreadMessageCount.setCateId(cateMailBoxId);
                         unreadMessageCount.setRead(true);
                         eventBus.post(unreadMessageCount);
                     }

                        String htmlBody = messageList.get(position).content;

                        Bundle bundle = new Bundle();
                        bundle.putString(MailBoxMessageDetailFragment.HTML_BODY, htmlBody);
                        bundle.putString(MailBoxMessageDetailFragment.MESSAGE_ID, messageList.get(position).id);
                        bundle.putInt(MailBoxMessageDetailFragment.READED,readBeforeClick);
                        bundle.putString(MailBoxMessageDetailFragment.CATE_ID,cateMailBoxId);
                        bundle.putString(MailBoxMessageDetailFragment.MESSAGE_TITLE,messageList.get(position).title);
                        bundle.putString(MailBoxMessageDetailFragment.DATE, messageList.get(position).date);


                     getHostActivity().setView(MailBoxMessageDetailFragment.newInstance(), true, bundle);

                } catch (Exception exp) {
                    MiteRexSDKDebug.logExeption(exp);
                }
            }
        });

        // This fragment is registered as the listener's BottomListener, so its call() runs when
        // the list reaches the bottom.
        EndlessScrollListener endlessSCrollListener = new EndlessScrollListener();
        endlessSCrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessSCrollListener);

    }

    private void displayMessage(JSONArray messageJson) {
        try {
            // A new list instance that the adapter below keeps; load-more appends to this same
            // instance, so notifyDataSetChanged is enough to show new rows.
            messageList = new ArrayList<>();
            messageList.addAll(parseMessageList(messageJson));
            adapter = new MessageAdapter(getHostActivity(), messageList);
            // The footer is added before setAdapter, as older ListView versions require.
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    /**
     * Builds a fresh list from the array, and as a side effect moves the order cursor. Example:
     * rows with order "120" and "119" set order to "119" for the next request. With an empty
     * array, get(-1) throws, which is caught; the cursor stays unchanged and an empty list is
     * returned.
     */
    private List<Message> parseMessageList(JSONArray messageJson) {
        List<Message> messageList = new ArrayList<>();
        try {
            int msgSize = messageJson.length();
            for(int i = 0; i< msgSize; i++) {
                JSONObject jsonObject = messageJson.getJSONObject(i);
                Message message = new Message();
                message.title = jsonObject.optString("title");
                message.content = jsonObject.optString("content");
                message.id = jsonObject.optString("id");
                message.date = jsonObject.optString("date");
                message.read = jsonObject.optInt("read");

                message.order = jsonObject.optString("order");

                messageList.add(message);
            }

            // The last row sets the cursor, so the rows must come in the server's paging order.
            order = messageList.get(msgSize - 1).order;
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }

        return messageList;
    }

    @Override
    public void onBackPress() {

    }


    @Override
    public void call(int page) {
        if (isLoading) {
            isLoading = false;

            MessageListReq messageListReq = new MessageListReq(CacheUtils.getMytoken(), cateMailBoxId, order, limit);

            RequestAsyncTask loadMoreReq = new RequestAsyncTask(getHostActivity(), MessageListRes.class, new RequestAsyncTask.OnRequestResponse<MessageListRes>() {
                @Override
                public void onSuccess(MessageListRes response) {
                    isLoading = true;
                    // Works out to: the array is non-null and holds at least one row.
                    if (response.getMessageListJson() != null && !(response.getMessageListJson() != null && response.getMessageListJson().length() == 0)) {
                        messageList.addAll(parseMessageList(response.getMessageListJson()));
                        adapter.notifyDataSetChanged();
                    } else {
                        // A null or empty page marks the end: paging stops for good and the footer
                        // is removed.
                        isLoading = false;
                        listView.removeFooterView(footerView);
                    }
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    // isLoading stays false here, so after an error no more load-more requests are
                    // sent.
                    listView.removeFooterView(footerView);
                    MailBoxListMessageFragment.this.handleCommonErrorRequest(errorRes);
                }
            });

            loadMoreReq.setShowLoading(false);

            loadMoreReq.execute(messageListReq);
        }
    }
}
