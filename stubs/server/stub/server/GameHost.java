/*
 * 替身（stand-in）：游戏的宿主。真机与引擎在此无法获得，由 Robolectric 充当宿主：
 * 启动 HQGameService 替身并把 HTTP 代理指向它，在外部存储写入含 "dl" 的 hqdebug.txt（打开 SDK 日志），
 * 打开 LogoActivity，2 秒后进入 AppActivity，等待配置与支付策略的回应，把应用日志与原生消息打印到控制台。
 * 运行：mvn test -Dtest=GameHost
 */
package stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.payment.PaymentResultHandler;
import com.teltador.thehero.AppActivity;
import com.teltador.thehero.LogoActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		HQGameServiceStub server = new HQGameServiceStub();
		server.configJson = "{\"notice\":\"welcome\"}";
		server.start();
		try {
			Files.write(new File(Environment.getExternalStorageDirectory(), "hqdebug.txt").toPath(), "dl".getBytes());
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			Intent next = shadowOf(logo).getNextStartedActivity();
			Robolectric.buildActivity(AppActivity.class, next).setup();
			System.out.println("AppActivity resumed");
			long end = System.currentTimeMillis() + 15000;
			while ((HQGameLib.getInstance().getConfigString().isEmpty() || PaymentResultHandler.getInstance().policy == null)
					&& System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("remote config=" + HQGameLib.getInstance().getConfigString());
			System.out.println("pay policy=" + (PaymentResultHandler.getInstance().policy == null ? "none" : PaymentResultHandler.getInstance().policy.policy));
		} finally {
			server.stop();
		}
	}
}
