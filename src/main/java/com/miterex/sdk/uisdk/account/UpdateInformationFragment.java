/*
 * Lets a logged-in user edit the name, address, email, phone and date of birth fields, which are
 * prefilled from cached user info, and send them to the server. An optional JSON string passed in
 * the arguments lists the fields that need updating and gives a hint in two languages. The hint is
 * added to the phone and email hints, and back navigation is turned off. Saving sends an update
 * request. On success the cache is updated and the host finishes. On error the skip button is
 * revealed when the screen was opened after login. The date of birth is chosen in a date dialog
 * and kept as yyyy-MM-dd text.
 */
package com.miterex.sdk.uisdk.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.AccountUpdateInfoReq;
import com.miterex.sdk.model.res.AccountUpdateInfoRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateInformationFragment extends BaseFragment implements View.OnClickListener {
    public static final String AFTER_LOGIN = "AFTER_LOGIN";

    public static final String REQUIRE_UPTATE_INFO = "REQUIRE_UPTATE_INFO";
    /**
     * Static, so it is shared by every instance; newInstance sets it and onError reads it, and it
     * stays "" if newInstance was never called.
     */
    private static String start_from = "";
    private View controlView;
    private TextView txtMyID;
    private EditText txtName, txtAddr, txtEmail, txtPhone, txtDob;
    private TextView btnSecurity;
    private Button btnSave, btnSkip;

    /**
     * Parses the existing date-of-birth text to seed the picker and formats the picked date, for
     * example "1995-07-04".
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String requireUpdateInfo;

    /**
     * Sets no arguments itself, so the REQUIRE_UPTATE_INFO string has to be supplied separately
     * through the fragment's arguments.
     */
    public static UpdateInformationFragment newInstance(String from) {
        start_from = from;
        Log.e("Update_From", start_from);
        return new UpdateInformationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, requireUpdateInfo stays null, which the later Utils.isEmpty checks
        // treat as no required update.
        if (getArguments() != null) {
            requireUpdateInfo = getArguments().getString(REQUIRE_UPTATE_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controlView = inflater.inflate(R.layout.fragment_update_information, container, false);
        return controlView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtMyID = controlView.findViewById(R.id.txtMyID);
        txtName = controlView.findViewById(R.id.txtName);
        txtAddr = controlView.findViewById(R.id.txtAddress);
        txtEmail = controlView.findViewById(R.id.txtEmail);
        txtPhone = controlView.findViewById(R.id.txtPhone);
        txtDob = controlView.findViewById(R.id.txtDob);
        btnSave = controlView.findViewById(R.id.btnSave);
        btnSecurity = controlView.findViewById(R.id.btnSecurity);
        btnSkip = controlView.findViewById(R.id.btnremindmelater);

        txtEmail.setTag("email");
        txtPhone.setTag("phone");
        txtDob.setOnClickListener(this);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo(txtDob.getText().toString(), txtName.getText().toString(), txtEmail.getText().toString(),
                        txtAddr.getText().toString(), txtPhone.getText().toString());
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finishWithLoginedInformation(null);
            }
        });
        // Hides the security-question button when the cache says secret Q&A has already been set.
        checkUpdateSecurityQuestion();
        btnSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_UPDATE_INFO", true);
                getHostActivity().setView(ForgotPasswordFragment.newInstance(), true, bundle);
            }
        });

        txtMyID.setText(MessageStorage.getInstance().getString(R.string.your_myid) + " " + CacheUtils.getMyID());
        UserInfo userInfo = CacheUtils.getUserInfo();
        // Without cached user info the fields stay empty, and the hint handling and back disabling
        // below are skipped entirely.
        if (userInfo != null) {
            txtName.setText(userInfo.getName());
            txtAddr.setText(userInfo.getAddr());
            txtPhone.setText(userInfo.getPhone());
            txtEmail.setText(userInfo.getEmail());
            txtDob.setText(userInfo.getBirthDay());

            try {
                // Returning here also skips the back disabling and the second security check
                // below.
                if (Utils.isEmpty(requireUpdateInfo)) {
                    return;
                }
                // Expected shape is {"hint":{"my":..,"en":..},"fields":"phone,email"}; a missing
                // key throws, and the catch below leaves the hints unchanged.
                JSONObject checkUpdateInfo = new JSONObject(requireUpdateInfo);
                String hint;
                // Only the language my_MM selects the "my" hint; any other language uses "en".
                if (CacheUtils.getLanguage().equals("my_MM"))
                    hint = checkUpdateInfo.getJSONObject("hint").getString("my");
                else
                    hint = checkUpdateInfo.getJSONObject("hint").getString("en");
                String fields = checkUpdateInfo.getString("fields");
                if (!Utils.isEmpty(fields)) {
                    String[] fieldsArr = fields.split(",");
                    if (fieldsArr != null && fieldsArr.length > 0) {

                        // Names must match exactly, so " email" with a leading space is ignored;
                        // for "phone,email" both hints become the label, " - " and the hint, and
                        // other names have no effect.
                        for (int i = 0; i < fieldsArr.length; i++) {
                            if (fieldsArr[i].equals("phone") && !Utils.isEmpty(hint))
                                txtPhone.setHint(getString(R.string.phone) + " - " + hint);

                            if (fieldsArr[i].equals("email") && !Utils.isEmpty(hint))
                                txtEmail.setHint(getString(R.string.email) + " - " + hint);
                        }
                    }
                }
            } catch (Exception exp) {
                // Parse failures are only logged, and control continues to the back-disabling
                // check.
                MiteRexSDKDebug.logExeption(exp);
            }

            // Back is disabled whenever the argument is non-empty, even if its JSON could not be
            // parsed.
            if (!Utils.isEmpty(requireUpdateInfo)) {
                getHostActivity().enableBack(false);
            }
            checkUpdateSecurityQuestion();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPress() {

    }

    private void checkUpdateSecurityQuestion() {
        boolean checkUpdateSecurity = CacheUtils.isUpdateSecretQA();
        // Only hides the button and never makes it visible again.
        if (checkUpdateSecurity) btnSecurity.setVisibility(View.GONE);
    }

    /**
     * Does nothing and gives no feedback when not logged in; the fields are sent exactly as typed,
     * without validation here.
     */
    private void updateInfo(final String dob, final String name, final String email, final String address, final String phone) {
        if (CacheUtils.isLogin()) {
            String token = CacheUtils.getMytoken();
            AccountUpdateInfoReq req = new AccountUpdateInfoReq(token, dob, name, email, address, phone);
            new RequestAsyncTask<>(getHostActivity(), AccountUpdateInfoRes.class, new RequestAsyncTask.OnRequestResponse<AccountUpdateInfoRes>() {
                @Override
                public void onSuccess(AccountUpdateInfoRes accountUpdateInfoRes) {
                    // The cache takes the submitted values only after the server accepts them;
                    // note that the argument order differs from the request constructor's.
                    CacheUtils.UpdateInfo(name, email, phone, address, dob);
                    getHostActivity().finishWithLoginedInformation(null);
                    UIUtils.showToast(accountUpdateInfoRes.getReturnMessage());
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    handleCommonErrorRequest(errorRes);
                    // Skip becomes visible only after a failed save on a screen opened with
                    // AFTER_LOGIN.
                    if (start_from.equals(AFTER_LOGIN)) {
                        btnSkip.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(req);
        }
    }

    @Override
    public void onClick(View v) {
        // The fragment is registered as the click listener only on txtDob.
        if (v.getId() == txtDob.getId()) {
            final Calendar myCalendar = Calendar.getInstance();
            // The picker starts at today; if the current text parses, it starts at that date
            // instead, and on a parse error it stays at today.
            if (!Utils.isEmpty(txtDob.getText().toString())) {
                try {
                    Date date = format.parse(txtDob.getText().toString());
                    myCalendar.setTime(date);
                } catch (ParseException e) {
                    MiteRexSDKDebug.error(this, "could not parse txtDob");
                }
            }

            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The picker month and the Date month are both zero-based, so 1995, 6, 4
                    // becomes 1995-07-04.
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                    txtDob.setText(format.format(date));
                }

            };

            // Calendar.MONTH is zero-based too, which matches what the picker expects.
            new DatePickerDialog(getContext(), date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }

    }
}
