package callbacks;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import com.meltavex.au.MainActivity;

/**
 * Fades the splash screen out when the main activity is ready.
 */
public final class ExitCallback implements SplashScreen.OnExitAnimationListener {
    public final MainActivity activity;

    /** kind is the caller's task number (11: splash exit). */
    public ExitCallback(int kind, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSplashScreenExit(SplashScreenViewProvider provider) {
        provider.getView().animate().alpha(0f).setDuration(300).withEndAction(provider::remove).start();
    }
}
