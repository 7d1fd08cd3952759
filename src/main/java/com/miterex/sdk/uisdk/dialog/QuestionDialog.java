/*
 * Lets the user pick a secret question. The constructor turns the SecretQuestionRes JSON map,
 * keyed by numeric id, into Question objects in the current language, leaves out
 * currentQuestionId, and binds them to the ListView through QuestionAdapter. Tapping a row
 * dismisses the dialog. If a listener is set, the tap also reports the Question together with
 * order, so the caller can tell which question slot was being filled.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.res.SecretQuestionRes;
import com.miterex.sdk.utils.CacheUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDialog extends Dialog {
    private List<Question> questionList;
    private SecretQuestionRes questionListRawData;
    private LayoutInflater mInflater;
    private ListView lvQuestion;
    private String lkey;
    private QuestionSelectListener listener;
    private int order;
    private int currentQuestionId;

    public QuestionDialog(Context context, SecretQuestionRes questionListRawData, int order, int currentQuestionId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        // The text key defaults to "my". Only a cached language of exactly "en" switches it. An
        // entry without a string under the chosen key throws JSONException and is skipped.
        lkey = "my";
        questionList = new ArrayList<Question>();
        setTitle(getContext().getString(R.string.select_question));
        this.questionListRawData = questionListRawData;
        this.order = order;
        this.currentQuestionId = currentQuestionId;
        mInflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        lvQuestion = (ListView) findViewById(R.id.listQuestion);
        if(CacheUtils.getLanguage().equals("en")){
            lkey = "en";
        }
        // With null raw data the list stays empty and the dialog shows no rows.
        if (questionListRawData != null) {
            JSONObject jsonQuestionList = questionListRawData.getQuestionList();
            Iterator<String> iter = jsonQuestionList.keys();
            while (iter.hasNext()){
                String key = iter.next();
                try {
                    JSONObject questionData = jsonQuestionList.getJSONObject(key);
                    Question q = new Question();
                    // The key is parsed as the int id. A non-numeric key throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    q.id = Integer.parseInt(key);
                    q.content = questionData.getString(lkey);
                    // The question the user already has is left out. For example, keys 1, 2 and 3
                    // with currentQuestionId 3 leave 1 and 2.
                    if(this.currentQuestionId != q.id) {
                        questionList.add(q);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        lvQuestion.setAdapter(new QuestionAdapter());
    }


    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Adapter show quesion list */
    public class QuestionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public Object getItem(int position) {
            return questionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The click listener is set again on every bind so it
            // captures the current position.
            if (convertView == null) {
              convertView = mInflater.inflate(R.layout.item_question, parent, false);
            }

            TextView tvcontent = (TextView) convertView.findViewById(R.id.questionContent);
            tvcontent.setText(questionList.get(position).content);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if(listener != null){
                        // currentQuestionId changes only when a listener is set, and the list is
                        // not rebuilt from it.
                        currentQuestionId = questionList.get(position).id;
                        listener.onQuestionSelected(order, questionList.get(position));
                    }
                }
            });
            return convertView;
        }
    }

    public void setQuestionSelectListener(QuestionSelectListener listener){
        this.listener = listener;
    }

    public class Question{
        public int id;
        public String content;
    }

    /**
     * order is the value passed to the constructor, returned unchanged.
     */
    public interface QuestionSelectListener{
        void onQuestionSelected(int order, Question selectedQuestion);
    }
}
