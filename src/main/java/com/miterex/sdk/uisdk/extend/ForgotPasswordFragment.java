/*
 * Collects two security questions and their answers and sends them to the server in one of two
 * modes chosen by the FROM_UPDATE_INFO argument. In the default mode a user name is also required,
 * and a ForgotPassReq is sent; on success the returned reset token is passed on to
 * ChangePasswordFragment. In update mode the user-name field is hidden, the cached session token
 * goes into an UpdateSecurityQuestionReq, and on success a notice is shown and the host activity
 * is closed when the user dismisses it. The question list is fetched once when the view is created
 * and handed to QuestionDialog, whose selection fills the two question ids that the submit check
 * reads.
 */
package com.miterex.sdk.uisdk.extend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.ForgotPassReq;
import com.miterex.sdk.model.req.MiteRexReq;
import com.miterex.sdk.model.req.SecretQuestionReq;
import com.miterex.sdk.model.req.UpdateSecurityQuestionReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ForgotPassRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.model.res.SecretQuestionRes;
import com.miterex.sdk.model.res.UpdateSecurityQuestionRes;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.QuestionDialog;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

public class ForgotPasswordFragment extends BaseFragment {

  public static final String FROM_UPDATE_INFO = "FROM_UPDATE_INFO";

  private TextView tvSubTitle;
  private Button btnQuestion1;
  private Button btnQuestion2;
  private Button btnResetPass;
  private EditText editUserName;
  private EditText editAnswer1;
  private EditText editAnswer2;

  /**
   * Question list from the server; it stays null until loadQuestion's request succeeds, and is
   * passed as it is to each QuestionDialog.
   */
  private SecretQuestionRes questionListRawData;
  // id of question 1st
  private int firstQuestionId = -1;
  // id of question 2nd
  private int secondQuestionId = -1;

  /**
   * Read once in onCreate; false when no arguments were given.
   */
  private boolean fromUpdateInfo = false;

  /**
   * Id of the most recent pick in either slot, passed back to the next QuestionDialog whichever
   * slot it opens for.
   */
  private int currentQuestionId = -1;

  public ForgotPasswordFragment() {
  }

  public static ForgotPasswordFragment newInstance() {
    return new ForgotPasswordFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      fromUpdateInfo = getArguments().getBoolean(FROM_UPDATE_INFO);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_forgot_password, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setTitle(view.findViewById(R.id.title), getString(R.string.security_questions));

    tvSubTitle = (TextView) view.findViewById(R.id.subTitle);
    btnQuestion1 = (Button) view.findViewById(R.id.question1);
    btnQuestion2 = (Button) view.findViewById(R.id.question2);
    btnResetPass = (Button) view.findViewById(R.id.btnResetPassword);
    editUserName = (EditText) view.findViewById(R.id.txtUserName);
    editAnswer1 = (EditText) view.findViewById(R.id.answer1);
    editAnswer2 = (EditText) view.findViewById(R.id.answer2);

    tvSubTitle.setVisibility(View.VISIBLE);
    tvSubTitle
            .setText(getString(R.string.forgot_note));
    // Update mode reuses this layout: the button label changes and the user-name field is hidden,
    // because the cached session token identifies the user instead.
    if (fromUpdateInfo) {
      btnResetPass.setText(getString(R.string.update_info));
      editUserName.setVisibility(View.GONE);
    }
    btnQuestion1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showQuestion(0);
      }
    });

    btnQuestion2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showQuestion(1);
      }
    });

    btnResetPass.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stays empty in update mode, which is why the user-name check below also tests
        // fromUpdateInfo.
        String userName = "";
        if (!fromUpdateInfo) {
          userName = editUserName.getText().toString().trim();
        }

        String answer1 = editAnswer1.getText().toString().trim();
        String answer2 = editAnswer2.getText().toString().trim();
        String token = CacheUtils.getMytoken().trim();
        // Checks run in screen order and stop at the first failure, which shows a notice naming
        // the field. For example, with a user name and question 1 chosen but answer 1 blank, the
        // notice reads the answer-question text plus " 1", and no request is sent.
        if (Utils.isEmpty(userName) && !fromUpdateInfo) {
          UIUtils.ShowPopupNotice(getHostActivity(), getString(R.string.empty_username));
        } else if (firstQuestionId == -1) {
          UIUtils.ShowPopupNotice(getHostActivity(), getString(R.string.security_questions) + " 1");
        } else if (Utils.isEmpty(answer1)) {
          UIUtils.ShowPopupNotice(getHostActivity(), getString(R.string.answer_question) + " 1");
        } else if (secondQuestionId == -1) {
          UIUtils.ShowPopupNotice(getHostActivity(), getString(R.string.security_questions) + " 2");
        } else if (Utils.isEmpty(answer2)) {
          UIUtils.ShowPopupNotice(getHostActivity(), getString(R.string.answer_question) + " 2");
        } else {
          MiteRexReq req;
          Class responseClass;
          // The response class is chosen in the same branch as the request, which is what makes
          // the cast to ForgotPassRes in onSuccess match the object the task returns.
          if (!fromUpdateInfo) {
            responseClass = ForgotPassRes.class;
            // Question ids are sent as strings, each followed by its answer, in slot order.
            req = new ForgotPassReq(userName,
                    String.valueOf(firstQuestionId), answer1,
                    String.valueOf(secondQuestionId), answer2, fromUpdateInfo);
          } else {
            responseClass = UpdateSecurityQuestionRes.class;
            req = new UpdateSecurityQuestionReq(token,
                    String.valueOf(firstQuestionId), answer1,
                    String.valueOf(secondQuestionId), answer2, fromUpdateInfo);
          }

          new RequestAsyncTask<>(getHostActivity(),
                  responseClass,
                  new RequestAsyncTask.OnRequestResponse<MiteRexRes>() {
                    @Override
                    public void onSuccess(MiteRexRes res) {
                      // The flag is set in both modes before the mode-specific step runs.
                      CacheUtils.setUpdateSecretQA(true);
                      if (!fromUpdateInfo) {
                        Bundle bundle = new Bundle();
                        // The reset token from the response goes in the bundle handed to
                        // ChangePasswordFragment.
                        bundle.putString("", ((ForgotPassRes) res).getForgotPasswordToken());
                        getHostActivity().setView(ChangePasswordFragment.newInstance(), true, bundle);
                      } else {
                        UIUtils.showAlertPopup(getHostActivity(),
                                MessageStorage.getInstance().getString(R.string.notice),
                                res.getReturnMessage(), new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The host activity is closed only after the user dismisses
                                    // the notice.
                                    getHostActivity().finish();
                                  }
                                }
                        );
                      }
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                      handleCommonErrorRequest(errorRes);
                    }
                  }).execute(req);
        }
      }
    });

    // Runs after the listeners are set; the list arrives asynchronously, so a question button
    // tapped before the response opens the dialog with a null list.
    loadQuestion();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Both picks are cleared on every resume, so the submit check asks for the questions again
    // after the fragment returns to the foreground.
    firstQuestionId = -1;
    secondQuestionId = -1;
  }

  /**
   * The order argument is 0 for the first slot and 1 for the second.
   */
  private void showQuestion(int order) {
    QuestionDialog dialog = new QuestionDialog(getHostActivity(), questionListRawData, order, currentQuestionId);
    dialog.setQuestionSelectListener(new QuestionDialog.QuestionSelectListener() {
      @Override
      public void onQuestionSelected(int order, QuestionDialog.Question question) {
        // The id is stored even when the question text is empty; in that case only the button
        // label keeps its old text.
        currentQuestionId = question.id;
        if (order == 0) {
          firstQuestionId = question.id;
          if (!Utils.isEmpty(question.content)) {
            btnQuestion1.setText(question.content);
          }
        }
        if (order == 1) {
          secondQuestionId = question.id;
          if (!Utils.isEmpty(question.content)) {
            btnQuestion2.setText(question.content);
          }
        }
      }
    });
    dialog.show();
  }

  @Override
  public void onPause() {
    super.onPause();
    onSaveInstanceState(new Bundle());
  }

  private void loadQuestion() {
    // Skips the request when a list is already held, so recreating the view on the same fragment
    // instance does not fetch it again.
    if (questionListRawData == null) {
      SecretQuestionReq req = new SecretQuestionReq();
      new RequestAsyncTask<>(getHostActivity(), SecretQuestionRes.class, new RequestAsyncTask.OnRequestResponse<SecretQuestionRes>() {
        @Override
        public void onSuccess(SecretQuestionRes secretQuestionRes) {
          questionListRawData = secretQuestionRes;
        }

        @Override
        public void onError(ErrorRes errorRes) {
          handleCommonErrorRequest(errorRes);
        }
      }).execute(req);
    }

  }

  @Override
  public void onBackPress() {

  }
}
