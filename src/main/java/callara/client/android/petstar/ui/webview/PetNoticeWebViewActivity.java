/*
 * Shows a web page for one kind of pet notice and, from a bottom button, leads the user into
 * setting that notice up. launch puts the pet and notice beans into the intent, and onSafeCreate
 * reads them back into fields that the title bar, web view loading and button handlers then use.
 * For notice types 1 to 3 the button first asks the server for the notice history. If a record
 * exists, a dialog offers to reopen it, which opens the display screen and closes this one;
 * otherwise a type-specific dialog launches the immunity or worms editor. Only the latest request
 * is tracked, in mLastController, and it is cancelled on a new request, on progress dialog
 * dismissal and on release, while a matching PetNoticeChangeEvent closes the screen.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeCommonActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeImmunityActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeWormsActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.webview.IWebView;

public class PetNoticeWebViewActivity extends WebViewActivity {

    /**
     * Filled in onLoadWebView and returned as the same list instance by onGetCommandHandlers, so
     * the base class sees whatever has been added to it.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<>();

    private PetBean mPetBean;
    private PetNoticeBean mPetNoticeBean;
    /**
     * Optional notice that is null when the three-argument launch was used; it is only passed
     * through to the type 4 common editor and the immunity editor.
     */
    private PetNoticeBean mAssistPetNoticesBean;
    /**
     * Controller of the most recent history or reopen request, set in each listener's onStart so
     * that a later request, a dismissed progress dialog or release can cancel it.
     */
    private Controller mLastController;

    /**
     * Does nothing for a null activity. The beans travel as Serializable extras because
     * onSafeCreate reads them back with getSerializableExtra under the same three keys.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean, PetNoticeBean assistNoticesBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetNoticeWebViewActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean)
                    .putExtra("assistNotices", assistNoticesBean));
        }
    }

    /**
     * Leaves out the "assistNotices" extra, so mAssistPetNoticesBean reads back as null on this
     * path.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetNoticeWebViewActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("PetNoticeBean", petNoticeBean));
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_petnotice_web_view;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        mAssistPetNoticesBean = (PetNoticeBean) intent.getSerializableExtra("assistNotices");
        // breed is checked here because onLoadWebView dereferences mPetBean.breed.raceId. The
        // assist notice is optional and is not checked.
        if (mPetBean == null || mPetNoticeBean == null || mPetBean.breed == null) {
            finish();
        }
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mPetNoticeBean.getName());
    }

    @Override
    public void onInitView() {
        TextView tv = (TextView) findViewById(R.id.bottom_view);
        tv.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Types 1-3 first check for an existing notice history
                if (mPetNoticeBean.type == 1 || mPetNoticeBean.type == 2 || mPetNoticeBean.type == 3) {
                    getPetNoticeHistory();
                } else if (mPetNoticeBean.type == 4) {
                    NoticeCommonActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean);
                } else if (mPetNoticeBean.type <= 11) {
                    NoticeCommonActivity.launch(getActivity(), mPetBean, mPetNoticeBean);
                }
            }
        });
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        // Registers the handler bound to this activity before the page loads, so it is already in
        // the list the base class reads.
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        // The page is chosen by the pet's breed race id together with the notice type.
        loadUrl(WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mPetNoticeBean.type));
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    /**
     * Chooses the setup dialog by type: 1 asks about immunity, while 2 and 3 both use the worms
     * dialog with different titles. Any other type shows nothing, though this is only reached from
     * the type 1 to 3 paths.
     */
    private void noHistoryData() {
        if (mPetNoticeBean.type == 1) {
            showImuneDialog();
        } else if (mPetNoticeBean.type == 2) {
            showWormsDialog(PetStringUtil.getString(R.string.pet_text_360));
        } else if (mPetNoticeBean.type == 3) {
            showWormsDialog(PetStringUtil.getString(R.string.pet_text_1094));
        }
    }

    private void getPetNoticeHistory() {
        // Cancels any earlier request first, so at most one history or reopen request is in flight
        // and mLastController never points at a stale one.
        cancelController(mLastController);
        registController(NoticeController.getInstance().getPetNoticeHistory(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // Dismissing this progress dialog cancels the request held in mLastController.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean getPetNoticeHistoryBean) {
                getDialogModule().dismissDialog();
                // History counts as absent when the bean or its notice is null, or when lastTime,
                // nextTime and noticeDay are all zero. For example, lastTime 0, nextTime 0 and
                // noticeDay 3 counts as existing history and shows the reopen dialog.
                if (getPetNoticeHistoryBean == null || getPetNoticeHistoryBean.notice == null ||
                        (getPetNoticeHistoryBean.notice.lastTime == 0 && getPetNoticeHistoryBean.notice.nextTime == 0 && getPetNoticeHistoryBean.notice.noticeDay == 0)) {
                    noHistoryData();
                    return;
                }
                // The first callback reopens the existing notice on the server, and the second
                // falls back to fresh setup exactly as if there were no history.
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_514),
                        PetStringUtil.getString(R.string.pet_text_1141),
                        PetStringUtil.getString(R.string.pet_text_732),
                        R.color.vi, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                reOpen();
                            }
                        }, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                noHistoryData();
                            }
                        });
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                getDialogModule().dismissDialog();
                // Failures only close the progress dialog and toast the exception detail; nothing
                // is retried.
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }

    /**
     * Mirrors getPetNoticeHistory, but calls petNoticeReOpen and shares the same mLastController
     * tracking and cancel-on-dismiss behavior.
     */
    private void reOpen() {
        cancelController(mLastController);
        registController(NoticeController.getInstance().petNoticeReOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type,
                new Listener<GetPetNoticeHistoryBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface
                                .OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, GetPetNoticeHistoryBean getPetNoticeHistoryBean) {
                        getDialogModule().dismissDialog();
                        // Copies the server's nextTime into the bean, then hands type, pet id and
                        // that time to the display screen. finish removes this page so it is not
                        // left underneath.
                        mPetNoticeBean.setNextTime(getPetNoticeHistoryBean.notice.nextTime);
                        DisplayNoticeActivity.launch(getActivity(), mPetNoticeBean.type, mPetBean.id, mPetNoticeBean.nextTime);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Any outstanding history or reopen request is cancelled when the screen is released.
        cancelController(mLastController);
    }

    /**
     * Delivered on the main thread. Both pet id and notice type must match, so a change to a
     * different notice type for the same pet leaves this screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        if (event.petId == mPetBean.id && event.noticeType == mPetNoticeBean.type) {
            finish();
        }
    }

    /**
     * Both buttons open the immunity editor with the same beans and differ only in the final
     * boolean: the first callback passes true and the second passes false.
     */
    private void showImuneDialog() {
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_1187),
                PetStringUtil.getString(R.string.pet_text_1141),
                PetStringUtil.getString(R.string.pet_text_732),
                R.color.vi,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeImmunityActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean, true);
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeImmunityActivity.launch(getActivity(), mPetBean, mPetNoticeBean, mAssistPetNoticesBean, false);
                    }
                });
    }

    /**
     * Same two-button shape as the immunity dialog, launching the worms editor with true from the
     * first callback and false from the second. The caller supplies the title per type.
     */
    private void showWormsDialog(String title) {
        getDialogModule().showTwoButtonDialog(title, PetStringUtil.getString(R.string.pet_text_1141), PetStringUtil.getString(R.string.pet_text_732),
                R.color.vi, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeWormsActivity.launch(getActivity(), mPetBean, mPetNoticeBean, true);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        NoticeWormsActivity.launch(getActivity(), mPetBean, mPetNoticeBean, false);
                    }
                });
    }

    /**
     * Answers true every time, whatever page is loaded.
     */
    @Override
    public boolean isInterceptUrlShowRightButton() {
        return true;
    }
}
