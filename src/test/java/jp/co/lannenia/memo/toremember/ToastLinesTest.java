/*
 * Checks how Util.getDispToastInfo splits a memo into reminder lines and pairs each line with
 * seconds. The tests seed memos through Screens.memo and adjust display preference and stored
 * seconds through Dao. They then read the line list, the title and body counts and the seconds
 * list in display order.
 */
package jp.co.lannenia.memo.toremember;

import static jp.co.lannenia.memo.toremember.Screens.memo;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the reminder's lines and their seconds rest on (Util and Dao). */
@RunWith(RobolectricTestRunner.class)
public class ToastLinesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Collects the seconds in the order of the info's list, which is the order of its lines.
	 */
	private static List<Integer> seconds(DispToastInfo info) {
		List<Integer> out = new ArrayList<Integer>();
		for (ToastSecondsInfo tsi : info.toastSecondsList) out.add(tsi.seconds);
		return out;
	}

	@Test
	public void linesSplitOnEveryLineBreakSkipBlankLinesAndFollowTheDisplayOrder() {
		// Splitting on \r\n, a lone \r and a lone \n, then dropping the empty lines, gives two
		// title lines and three body lines.
		int seq = memo(app, "s1\r\ns2\r\n\r\n", "d1\rd2\n\nd3", 1);
		DispToastInfo info = Util.getDispToastInfo(app, seq);
		assertEquals(Arrays.asList("s1", "s2", "d1", "d2", "d3"), info.dispStrList);
		assertEquals(2, info.dispItemNumTitle);
		assertEquals(3, info.dispItemNumBody);

		SheetInfo sheet = Dao.getSheet(app, seq);
		sheet.dispPref = SheetInfo.DISP_PREF_SUMMARY_ONLY;
		Dao.saveSheet(app, sheet);
		info = Util.getDispToastInfo(app, seq);
		// With the summary-only preference, the body lines and their count drop to nothing.
		assertEquals(Arrays.asList("s1", "s2"), info.dispStrList);
		assertEquals(0, info.dispItemNumBody);
	}

	@Test
	public void storedSecondsAreCutOrPaddedWithTheDefaultToOnePerLine() {
		int seq = memo(app, "s1\ns2", "d1", 1);
		List<ToastSecondsInfo> three = new ArrayList<ToastSecondsInfo>();
		for (int i = 0; i < 3; i++) {
			ToastSecondsInfo tsi = new ToastSecondsInfo();
			tsi.toastNum = i;
			tsi.seconds = 10 + i;
			three.add(tsi);
		}
		Dao.saveToastSecondsInfo(app, seq, 1, three);
		Dao.saveDefaultDispTime(app, 6);

		// Of the three stored values, 10 and 11 are used and the third line gets the default of 6,
		// not the stored 12.
		assertEquals(Arrays.asList(10, 11, 6), seconds(Util.getDispToastInfo(app, seq)));
	}

	@Test
	public void blankOrNonNumericSecondsAreSavedAsOneSecondAgainstTheirLines() {
		int seq = memo(app, "s1", "d1\nd2", 1);
		SheetInfo sheet = Dao.getSheet(app, seq);
		sheet.dispPref = SheetInfo.DISP_PREF_DETAIL_SUMMARY;
		Dao.saveSheet(app, sheet);
		LinearLayout rows = new LinearLayout(app);
		// Three rows are typed: a blank, a non-number and 9.
		for (String typed : new String[] { "", "x", "9" }) {
			LayoutInflater.from(app).inflate(R.layout.memo_toast_seconds_row, rows, true);
			((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.list_row_edit_text_seconds)).setText(typed);
		}
		Util.saveToastSecondsInfo(app, seq, rows, 1, 2);

		// The blank and the non-numeric entry both become 1.
		assertEquals(Arrays.asList(1, 1, 9), seconds(Util.getDispToastInfo(app, seq)));
		// The 9 typed in the third row is first in the list stored under 1, so rows are not stored
		// in the order they were typed.
		assertEquals(9, Dao.getToastSecondsInfo(app, seq, 1).get(0).seconds);
	}
}
