package profile.analyze.privateaccount.inanalyze;

import android.app.Application;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * The app's Application class (named in the manifest). Sets up Prefs before any screen reads or
 * writes a stored value.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
    }
}
