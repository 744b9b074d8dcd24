/*
 * Starts a local backend and points Utils.baseURL at it before any SDK call. It routes status
 * events to standard output, builds AIR's activity and loads both extensions by class name. It
 * then runs init, waits until a token is stored, and exercises register, login, a failing login,
 * pause and resume. At the end it disposes the context and stops the backend.
 */
package air.bayue.erliu.goku;

import static com.lansavel.gamesdk.GameHost.args;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.lansavel.backend.LansavelBackend;
import com.lansavel.gamesdk.Utils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The AIR game's part, and no more: it loads both extensions and calls their functions, printing every
 * status event. Run with mvn test -Dtest=AirHostExample [-Daccount=... -Dpassword=...].
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	private static FREContext load(String extensionClass) throws Exception {
		// Loaded by reflection because the extensions are named by string; initialize runs before
		// createContext.
		FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.initialize();
		return extension.createContext("");
	}

	@Test
	public void run() throws Exception {
		// The defaults apply when the system properties are not given.
		String account = System.getProperty("account", "goku");
		String password = System.getProperty("password", "kamehameha");
		LansavelBackend backend = new LansavelBackend(0, "1001", "client-secret", "fb-4711");
		Utils.baseURL = backend.url();
		FREContext.actionScript = (code, level) -> System.out.println("status event " + code + ": " + level);

		AppEntry game = Robolectric.buildActivity(AppEntry.class).setup().get();
		// Gives the package a signing certificate before any extension runs.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
		FREContext velda = load("com.veldaTia.ane.context.VeldaTiaFREExtension");
		FREContext umeng = load("com.umeng.ane.context.UMengFREExtension");
		Map<String, FREFunction> functions = velda.getFunctions();

		functions.get("VeldaTia_InitFunction").call(velda, args("1001", "client-secret", "", "paypal-client-id", "mock"));
		// There is no timeout: the loop keeps idling the main looper so posted callbacks run,
		// until init has stored a token.
		while (Utils.takeTicket(game, "Token") == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		functions.get("VeldaTia_register_verify_Function").call(velda, args(account, password));
		functions.get("VeldaTia_Login_verify_Function").call(velda, args(account, password));
		// Uses the same account with a wrong password, to show the failure event.
		functions.get("VeldaTia_Login_verify_Function").call(velda, args(account, password + "-wrong"));
		umeng.getFunctions().get("UMeng_PauseFunction").call(umeng, args());
		umeng.getFunctions().get("UMeng_ResumeFunction").call(umeng, args());
		velda.dispose();
		backend.stop();
	}
}
