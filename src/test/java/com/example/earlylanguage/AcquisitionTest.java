package com.example.earlylanguage;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.earlylanguage.gouyin.PySecondPageActivity;

import org.junit.Test;

public class AcquisitionTest extends AppTestBase {

	static ListView list(GouyinMainActivity gy) {
		ListView lv = gy.findViewById(R.id.lv_chufangwork);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
		lv.measure(0, 0);
		lv.layout(0, 0, 1280, 4000);
		return lv;
	}

	@Test
	public void listShowsEveryKind() {
		HomePageActivity home = home(HomePageActivity.class);
		click(home, R.id.gouyin_img);
		GouyinMainActivity gy = next(home, GouyinMainActivity.class);
		ListView lv = list(gy);
		for (int i = 0; i < lv.getChildCount(); i++) {
			System.out.println("ROW " + ((TextView) lv.getChildAt(i).findViewById(R.id.tv_course)).getText() + " "
					+ ((Button) lv.getChildAt(i).findViewById(R.id.date_btn)).getText());
		}
	}
}
