/*
 * Saves two baths through BathDao and reads them back through a new BathDao on the same child
 * folder, checking their order and that the memo, image name and time survive the round trip.
 */
package com.daldavia.apps.babycal.bath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BathDaoTest {

    @Test
    public void savedBathsReadBackNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        String folder = context.getFilesDir() + "/ikuji/child1/";
        // The child folder is created first so the DAO has a place to write its file.
        new File(folder).mkdirs();
        BathDao dao = new BathDao(context, folder);
        BathEvent event = new BathEvent();
        // The first bath is the older one and has no image name, the second has one.
        event.addBath(new Bath("child1", "0", "2024-01-01 10:00", "first", null));
        event.addBath(new Bath("child1", "2", "2024-03-01 19:30", "later", "a.png"));
        assertTrue(dao.saveBathEvent(event));

        BathEvent read = new BathDao(context, folder).getBathEvent();
        assertEquals(2, read.getBathList().size());
        // Index 0 holds the March bath, which was added second, so the list is newest first.
        assertEquals("later", read.getBathList().get(0).getMemo());
        assertEquals("a.png", read.getBathList().get(0).getImageName());
        assertEquals("2024-01-01 10:00", read.getBathList().get(1).getRegisteDateTime());
    }
}
