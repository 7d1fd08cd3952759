/*
 * Shows one message's title, date and HTML body, and marks it read on the server. onCreate takes
 * the message id, the category id and the read state the row had before the tap from the
 * arguments. onViewCreated requests the message details and renders the content in a WebView
 * through getStyledFont; when a category id is present, it also sends an UpdateMessageReq. When
 * the update succeeds, it posts ReadMessageAgain if isreaded is set and ReadMessageEvent
 * otherwise; isreaded is set only in the details callback.
 */
package com.miterex.sdk.uisdk.mailbox;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.local.event.ReadMessageAgain;
import com.miterex.sdk.model.local.event.ReadMessageEvent;
import com.miterex.sdk.model.req.MessageDetailsReq;
import com.miterex.sdk.model.req.UpdateMessageReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.MessageDetailsRes;
import com.miterex.sdk.model.res.UpdateMessageRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxMessageDetailFragment extends BaseFragment {


    public static final String HTML_BODY = "HTML_BODY";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String READED = "READED";
    public static final String CATE_ID = "CATE_ID";
    public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
    public static final String DATE = "DATE";
    private String messageId;
    private WebView webView;
    private  String cateId;
    private MMTextView tvMessageTitle,tvMessageDate;
    /**
     * Stays false until the details response arrives; it decides which event the update callback
     * posts.
     */
    private boolean isreaded = false;
    /**
     * The READED argument, which is the list row's read state before the tap; 0 when no argument
     * was given.
     */
    private int read = 0;

    public static MailBoxMessageDetailFragment newInstance() {
        return new MailBoxMessageDetailFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            messageId = getArguments().getString(MESSAGE_ID);
            cateId = getArguments().getString(CATE_ID);
            read = getArguments().getInt(READED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvMessageTitle = (MMTextView) view.findViewById(R.id.messageTitle);
        tvMessageDate  = (MMTextView) view.findViewById(R.id.messageDate);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


            // Title, date and body are all taken from this response, not from the arguments.
            MessageDetailsReq messageDetailsReq = new MessageDetailsReq(CacheUtils.getMytoken(),cateId,messageId);
            new RequestAsyncTask(getHostActivity(), MessageDetailsRes.class, new RequestAsyncTask.OnRequestResponse<MessageDetailsRes>() {
                @Override
                public void onSuccess(MessageDetailsRes messageDetailsRes) {

                    if (messageDetailsRes != null) {
                        // Update message title and date
                        tvMessageTitle.setMyanmarText(messageDetailsRes.getTitle());
                        tvMessageDate.setMyanmarText(messageDetailsRes.getDate());

                        // isreaded is true only when the message was already read before it was
                        // opened, from the READED value of READ.
                        isreaded = read != Constant.READ_MESSAGE.READ ? false:true;

                        MiteRexSDKDebug.log(this, "HTML content: " + getStyledFont(messageDetailsRes.getContent()));
                        // The asset base URL lets the font url in the style block load from the
                        // app's assets; "about:blank" is used as the history URL.
                        webView.loadDataWithBaseURL("file:///android_asset/", getStyledFont(messageDetailsRes.getContent()), "text/html", "utf-8", "about:blank");
                    }
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    MailBoxMessageDetailFragment.this.handleCommonErrorRequest(errorRes);
                }
            }).execute(messageDetailsReq);

        // Without a category id, the read update and its event are skipped entirely.
        if(!Utils.isEmpty(cateId)){
        // Update read message
            try {

                // The body maps the category id to an array of message ids, e.g. {"7":["42"]} for
                // message 42 in category 7.
                JSONObject dataRequest = new JSONObject();
                JSONArray messageId_arr = new JSONArray();
                messageId_arr.put(messageId);
                dataRequest.put(cateId,messageId_arr);

                UpdateMessageReq updateMessageReq = new UpdateMessageReq(CacheUtils.getMytoken(),dataRequest);
                RequestAsyncTask request = new RequestAsyncTask(getHostActivity(), UpdateMessageRes.class, new RequestAsyncTask.OnRequestResponse<UpdateMessageRes>() {
                    @Override
                    public void onSuccess(UpdateMessageRes response) {
                       eventBus.post(isreaded ? new ReadMessageAgain():new ReadMessageEvent());
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // A failure is only logged and no event is posted, so listeners keep their
                        // counts.
                        if (errorRes != null) {
                            MiteRexSDKDebug.logMessage(errorRes.getErrMsg());
                        }
                    }
                });

                request.setShowLoading(false);

                request.execute(updateMessageReq);

            } catch (Exception exp) {
               MiteRexSDKDebug.logExeption(exp);
            }
        }
    }

    @Override
    public void onBackPress() {

    }



    /**
     * Wraps the body in a style block that loads CustomFont from the asset file named by
     * CacheUtils.getFont(), with medium, justified, white text. The input is XML-unescaped first,
     * so escaped markup like &lt;b&gt; becomes a real <b> tag that the WebView renders.
     */
    public static String getStyledFont(String html){
       String font  = CacheUtils.getFont();

        return new StringBuilder().append("<style type=\"text/css\">")
                .append("@font-face {")
                .append("font-family: CustomFont;")
                .append("src: url(\"file:///android_asset/"+font+"\")")
                .append("}")
                .append("body {")
                .append("font-family: CustomFont;")
                .append("font-size: medium;")
                .append("text-align: justify;")
                .append("}")
                .append("</style>")
                .append("<body style=\"color: white\">")
                .append(StringEscapeUtils.unescapeXml(html))
                .append("</body>").toString();
    }
}
