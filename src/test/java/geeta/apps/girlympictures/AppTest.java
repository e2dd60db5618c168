package geeta.apps.girlympictures;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Starts the stub server on the port of the server_url setting around each test. */
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        ReflectionHelpers.setStaticField(FavoritesStore.class, "instance", null);
        server = new StubServer(port());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }
}
