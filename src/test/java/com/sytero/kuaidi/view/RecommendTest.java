package com.sytero.kuaidi.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.PullDownView;
import com.sytero.kuaidi.util.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The promotion centre, its lists, my code, and the recommending courier. */
public class RecommendTest extends AppTestBase {

	static String qrText(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i]; // seen over a white screen
		}
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void promotionCentreSetsRecommenderOnceAndOpensItsPages() throws Exception {
		String recommender = loggedInUser();
		String phone = loggedInUser();
		RecommendActivity centre = open(RecommendActivity.class);
		assertEquals("A" + phone, text(centre, R.id.textTjm));
		centre.findViewById(R.id.btnSave).performClick();
		assertEquals("请填写推荐码!", ShadowToast.getTextOfLatestToast());
		type(centre, R.id.editCode, "A" + phone);
		centre.findViewById(R.id.btnSave).performClick();
		awaitToast("推荐码不正确");

		centre.findViewById(R.id.imgSaomiao).performClick();
		Intent scan = nextStarted(centre);
		assertEquals("MipcaActivityCapture", screen(scan));
		shadowOf(centre).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result", Constants.strDown + "?phone=" + recommender));
		assertEquals(recommender, text(centre, R.id.editCode));
		centre.findViewById(R.id.btnSave).performClick();
		awaitToast("保存成功!");

		RecommendActivity again = open(RecommendActivity.class);
		waitUntil(() -> {
			again.findViewById(R.id.btnSave).performClick();
			return "您已经设置过推荐码了!".equals(ShadowToast.getTextOfLatestToast());
		});

		int[] rows = { R.id.layoutJiangli, R.id.layoutTjm, R.id.layoutUser, R.id.layoutKuaidiyuan };
		String[] screens = { "RewardActivity", "MyTuijianmaActivity", "MyFensiActivity", "MyFensiActivity" };
		for (int i = 0; i < rows.length; i++) {
			again.findViewById(rows[i]).performClick();
			Intent opened = nextStarted(again);
			assertEquals(screens[i], screen(opened));
			assertEquals(i < 2 ? null : String.valueOf(i - 2), opened.getStringExtra("type"));
		}
	}

	@Test
	public void recommendedUsersAndCouriersAreListed() throws Exception {
		String phone = loggedInUser();
		MyFensiActivity none = open(MyFensiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFensiActivity.class).putExtra("type", "1"));
		waitUntil(() -> "没有查询到您的粉丝！".equals(text(none, R.id.textMsg)));

		String fan = loggedInUser();
		post(Constants.strCommandtuijian, "phone", fan, "pwd", StringUtil.md5("123456"), "phone1", "A" + phone, "type", "1");
		courier("recommender", "kdyphone", "13900000002", "phone", phone);
		prefs().saveData("userName", phone);
		backend.refuse.add("recommend/list");
		for (String type : new String[] { "0", "1" }) {
			MyFensiActivity fans = open(MyFensiActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MyFensiActivity.class).putExtra("type", type));
			assertEquals("0".equals(type) ? "我推荐的消费者 " : "我推荐的快递员", text(fans, R.id.disText));
			PullDownView pullDown = (PullDownView) fans.findViewById(R.id.pull_down_view);
			ListView list = pullDown.getListView();
			refreshUntil(pullDown, 1 + 1);
			assertEquals("0".equals(type) ? fan : "13900000002",
					((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textCode)).getText().toString());
		}
	}

	@Test
	public void myCodeIsTheDownloadPageWithMyPhone() throws Exception {
		String phone = loggedInUser();
		MyTuijianmaActivity mine = open(MyTuijianmaActivity.class);
		assertEquals(Constants.strDown + "?phone=" + phone, qrText((ImageView) mine.findViewById(R.id.tjmImage)));
	}

	@Test
	public void recommendingCourierIsSetByPhoneThenShownWithItsCode() throws Exception {
		loggedInUser();
		RecommendActivity centre = open(RecommendActivity.class);
		centre.findViewById(R.id.layoutRecomded).performClick();
		Intent row = nextStarted(centre);
		assertEquals("RecomdedActivity", screen(row));
		RecomdedActivity courier = open(RecomdedActivity.class, row);
		courier.findViewById(R.id.btnSave).performClick();
		assertEquals("请输入推荐快递员手机号!", ShadowToast.getTextOfLatestToast());
		type(courier, R.id.editCode, "13900000999");
		courier.findViewById(R.id.btnSave).performClick();
		awaitToast("没有这个快递员");
		assertEquals(View.VISIBLE, courier.findViewById(R.id.setLayout).getVisibility());

		courier.findViewById(R.id.imgSaomiao).performClick();
		Intent scan = nextStarted(courier);
		shadowOf(courier).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", Constants.strDown + "?phone=13900000001"));
		courier.findViewById(R.id.btnSave).performClick();
		awaitToast("保存成功!");
		waitUntil(() -> courier.findViewById(R.id.myLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, courier.findViewById(R.id.setLayout).getVisibility());
		assertEquals("快递员姓名：张师傅", text(courier, R.id.txtName));
		assertEquals(Constants.strDown + "?phone=13900000001", qrText((ImageView) courier.findViewById(R.id.tjmImage)));
		courier.findViewById(R.id.txtPhone).performClick();
		assertEquals("tel:13900000001", nextStarted(courier).getDataString());
	}
}
