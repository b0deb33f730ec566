/*
 * Submits a report against an id of a given type, with one of ten preset reasons and optional free
 * text, then closes on success. Choosing a reason view records its index plus one as the reason
 * code. For a user report opened through launchReportChat, submitting first fetches recent
 * messages with that user, reshapes them into ReportMessageBean objects and sends them with the
 * report. If that fetch fails, the report is sent without them. mController tracks only the submit
 * request and is cancelled on release.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends PetstarActivity {

    /**
     * Values for mType, sent as the report's type argument. launchReportChat hardcodes 2, which
     * equals REPORT_USER.
     */
    public static final int REPORT_SHARE = 1;
    public static final int REPORT_USER = 2;
    public static final int REPORT_EXPERTHELP = 3;
    public static final int REPORT_ADOPT = 5;
    public static final int REPORT_MATE = 6;
    public static final int REPORT_MOMENTSPOST = 7;

    /**
     * Parallel to textViewIds: view i stands for reason code i + 1, so both arrays must keep ten
     * entries in the same order.
     */
    private TextView textView[] = new TextView[10];

    private int textViewIds[] = {R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview4, R.id.textview5,
                                 R.id.textview6, R.id.textview7, R.id.textview8, R.id.textview9, R.id.textview10};

    private int mType;
    private int mReportType;
    private long mReportId;
    private PetstarEditText mEditText;
    private boolean mIsReportChat;

    private Controller mController;

    private ArrayList<ReportMessageBean> mChatMessages = new ArrayList<>();

    public static void launch(Activity activity, long reportId, int type) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ReportActivity.class).putExtra("reportId", reportId).putExtra("type", type).putExtra("isReportChat", false));
    }

    public static void launchReportChat(Activity activity, long uid) {
        if (activity == null) {
            return;
        }
        // Reuses reportId for the reported user's uid. The isReportChat flag plus type 2 is what
        // switches submit into the message-gathering path.
        activity.startActivity(new Intent(activity, ReportActivity.class).putExtra("reportId", uid).putExtra("type", 2).putExtra("isReportChat", true));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mReportId = getIntent().getLongExtra("reportId", -1);
        mType = getIntent().getIntExtra("type", -1);
        mIsReportChat = getIntent().getBooleanExtra("isReportChat", false);

        // Missing extras default to -1, so both an id and a type must be supplied or the screen
        // closes at once.
        if (mReportId <= 0 || mType <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_report);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_742));

        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        TextView prompt = (TextView) findViewById(R.id.prompt);
        // The extra prompt appears only in the chat-report path, the same condition that later
        // picks loadMessageData on submit.
        prompt.setVisibility(mType == REPORT_USER && mIsReportChat ? View.VISIBLE : View.GONE);

        mEditText = (PetstarEditText) findViewById(R.id.edit_view);
        for (int i = 0; i < textViewIds.length; i++) {
            textView[i] = (TextView) findViewById(textViewIds[i]);
            textView[i].setOnClickListener(mOnClickListener);
        }

        // A reason is always selected: code 1, matching the highlighted first view, until the user
        // taps another.
        mReportType = 1;
        textView[0].setSelected(true);

        TextView submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mType == REPORT_USER && mIsReportChat) {
                    loadMessageData();
                }else {
                    report();
                }
            }
        });
    }

    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Clears every option and selects only the tapped one. Example: tapping the third view
            // sets mReportType to 3.
            for (int i = 0; i < textViewIds.length; i++) {
                textView[i].setSelected(false);
                if (textView[i].getId() == v.getId()) {
                    textView[i].setSelected(true);
                    mReportType = i + 1;
                }
            }
        }
    };

    private synchronized void loadMessageData() {
        UserBean userBean = new UserBean();
        // Only the uid is filled in, since that is all this request is given about the user.
        userBean.uid = mReportId;

        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), userBean, 0, 10, new Listener<List<MessageModel>>() {
            @Override
            public void onNext(Controller controller, List<MessageModel> response) {
                if (response != null && !response.isEmpty()) {
                    for (MessageModel model : response) {
                        ReportMessageBean bean = new ReportMessageBean();
                        bean.msgid = model.getMessageId();
                        bean.uid = model.get_id();
                        bean.targetid = model.getTargetId();
                        bean.type = model.getType();
                        bean.msgtype = model.getTargetType();
                        bean.datetime = model.getTime();
                        bean.content = model.getMsg();
                        bean.attachment = model.getAttachmentBackUp();
                        // Inserting at index 0 reverses the returned order. Example: a response of
                        // [a, b, c] becomes [c, b, a].
                        mChatMessages.add(0, bean);
                    }
                }
                // The report is sent whether or not any messages came back. An empty or null
                // response still submits with the list as it stands.
                report();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                report();
            }
        });
    }

    private void report() {
        // A repeated tap cancels the previous submit before a new one starts, so only one report
        // request is tracked.
        cancelController(mController);
        mController = BusinessControllers.getInstance().report(getLoginAccount(), mType, mReportId, mEditText.getText().toString().trim(), mReportType,
                        mChatMessages, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean response) {
                // On true the report is accepted and the screen closes. On false, or an error, a
                // failure toast is shown and the input stays for another try.
                if (response) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1096));
                    finish();
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_994));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_994));
            }
        });

        registController(mController);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mController);
    }
}
