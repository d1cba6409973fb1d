package app.util2;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.dialog.PrivacyDialog;

public abstract class PrivacyGate {

    /**
     * Both branches return true. A refusal finishes the activity and does not store agreement.
     */
    private static boolean onPrivacyChoice(BaseActivity activity, PrivacyDialog dialog, boolean agreed) {
        if (agreed) {
            AppRouter.setAgreement(activity);
            dialog.close();
            return true;
        }
        activity.finish();
        return true;
    }

    public static void checkPrivacyAgreement(BaseActivity activity) {
        // The dialog appears on every call until setAgreement has stored the flag.
        if (AppRouter.isAgreed(activity)) return;
        activity.showPrivacyDialog("示例应用", (dialog, agreed) -> onPrivacyChoice(activity, dialog, agreed));
    }
}
