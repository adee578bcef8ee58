package dr.warwings2.baek;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import photoservice.PhotoServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric does not do: the photo service's stand-in, FileDownloader's
 * service connection, and waiting on the main looper for work from other threads.
 */
public final class TestHost {
    private TestHost() {
    }

    /** Starts the stand-in server and hands FileDownloader's service to the bind call, then builds MainActivity. */
    public static MainActivity start() throws Exception {
        PhotoServiceStandIn.start();
        // A service bound by an earlier test of this JVM belongs to an earlier application: let go
        // of it while FileDownloader still holds that application.
        if (FileDownloadHelper.getAppContext() != null) {
            FileDownloader.getImpl().unBindService();
        }
        Application app = RuntimeEnvironment.getApplication();
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        // Both "processes" share one JVM: the new service took the message flow; hand it back to the app.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with a moving clock until the condition holds or the time is up. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }
}
