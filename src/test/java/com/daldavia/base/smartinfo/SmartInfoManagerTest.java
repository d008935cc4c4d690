package com.daldavia.base.smartinfo;

import static org.junit.Assert.assertEquals;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.smartinfo.SmartInfoManager.ReadEntity;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order of the articles (the US ones: 2 of type S, 4 of A, 4 of B, 3 each of C to F; the
 * display settings take 2 of A and 1 of each other type a round).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartInfoManagerTest {

	@Test
	public void typeSComesFirstThenRoundsPerTypeWithUnreadBeforeRead() {
		BabyCalApplication app = (BabyCalApplication) RuntimeEnvironment.getApplication();
		app.setCurrentCountryIndex(2);
		SmartReadProfile read = new SmartReadProfile();
		for (String id : new String[] { "3001", "3003", "3011", "3013" }) {
			SmartRead r = new SmartRead();
			r.setID(id);
			read.addReadInfo(r);
		}
		new SmartReadDao(app).saveSmartReadProfile(read);
		SmartInfoManager manager = new SmartInfoManager(app);
		manager.refreshSmartInfo();
		List<ReadEntity> list = manager.getNumberingSmartList();
		RecommendProfile articles = manager.getRecommendProfile();

		assertEquals(22, list.size());
		assertEquals(22, new HashSet<String>(ids(list)).size());
		// the unread S, then the read one
		assertEquals(Arrays.asList("3002", "3001"), ids(list.subList(0, 2)));
		assertEquals(Arrays.asList(0, 1), flags(list.subList(0, 2)));
		// rounds: 2 A and 1 of B to F; the A articles left are read ones; then B to F; the read B last
		assertEquals("AABCDEF", types(articles, list.subList(2, 9)));
		assertEquals("AABCDEF", types(articles, list.subList(9, 16)));
		assertEquals("BCDEF", types(articles, list.subList(16, 21)));
		assertEquals("3013", list.get(21).getSid());
		for (int i = 0; i < list.size(); i++) {
			boolean isRead = read.getReadInfoById(list.get(i).getSid()) != null;
			assertEquals(list.get(i).getSid(), isRead ? 1 : 0, list.get(i).getFlg());
			// every unread article of a type comes before the read ones of it
			if (isRead) {
				for (ReadEntity later : list.subList(i + 1, list.size())) {
					String type = articles.getSmartRecordById(later.getSid()).getType();
					if (type.equals(articles.getSmartRecordById(list.get(i).getSid()).getType())) {
						assertEquals(later.getSid(), 1, later.getFlg());
					}
				}
			}
		}
		assertEquals(18, manager.getUnReadSmartInfo());
	}

	private static List<String> ids(List<ReadEntity> list) {
		List<String> ids = new ArrayList<String>();
		for (ReadEntity e : list) {
			ids.add(e.getSid());
		}
		return ids;
	}

	private static List<Integer> flags(List<ReadEntity> list) {
		List<Integer> flags = new ArrayList<Integer>();
		for (ReadEntity e : list) {
			flags.add(e.getFlg());
		}
		return flags;
	}

	/** The types of a round, sorted. */
	private static String types(RecommendProfile articles, List<ReadEntity> round) {
		char[] t = new char[round.size()];
		for (int i = 0; i < t.length; i++) {
			t[i] = articles.getSmartRecordById(round.get(i).getSid()).getType().charAt(0);
		}
		Arrays.sort(t);
		return new String(t);
	}
}
