package org.ixranex.tour.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.ixranex.tour.model.ImageItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinalBitmapTest {

	private HttpServer server;

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void handsTheLoadedBitmapToTheListenerWithItsItem() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		final String[] path = new String[1];
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path[0] = exchange.getRequestURI().toString();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		ImageItem item = new ImageItem();
		item.setUrl("http://img.tour.example/pics/a.png");
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		FinalBitmap finalBitmap = new FinalBitmap(RuntimeEnvironment.getApplication()).init();
		finalBitmap.setCompleteListener((bitmap, info) -> {
			result[0] = bitmap;
			result[1] = info;
			done.countDown();
		});
		finalBitmap.display(item);

		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("http://img.tour.example/pics/a.png", path[0]);
		assertEquals(3, ((Bitmap) result[0]).getWidth());
		assertSame(item, result[1]);
	}
}
