/*
 * Gates the app on the privacy agreement. checkAgreement shows the dialog only while no agreement
 * is stored. The user's choice either stores the agreement, starts push setup and hides the
 * dialog, or finishes the activity.
 */
package net.rentavel.dkxy.data;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.dialog.PrivacyDialog;
import net.rentavel.comm.jpush.PushInitializer;

public abstract class AgreementHelper {

    /**
     * Both branches return true. A refusal finishes the activity and does not store agreement.
     */
    private static boolean onPrivacyChoice(BaseActivity activity, PrivacyDialog dialog, boolean agreed) {
        if (agreed) {
            // Push is initialized only after consent, and it gets the application context rather
            // than the activity.
            CacheStore.setAgreement(activity);
            PushInitializer.init(activity.getApplicationContext(), AppUtils.isTestMode());
            dialog.hide();
            return true;
        }
        activity.finish();
        return true;
    }

    public static void checkAgreement(BaseActivity activity) {
        // The dialog appears on every call until setAgreement has stored the flag.
        if (CacheStore.isAgreed(activity)) return;
        activity.showPrivacyDialog("示例应用", (dialog, agreed) -> onPrivacyChoice(activity, dialog, agreed));
    }
}
