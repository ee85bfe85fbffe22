package com.valrotec.write;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valrotec.R;
import com.valrotec.activity.ApplyAuthorActivity;
import com.valrotec.activity.CreationInstructionActivity;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.activity.WriteBookDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WriteTabTest extends WriteTestBase {

    private static MainActivity openWriteTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        await(() -> main.findViewById(R.id.write_booklist) != null);
        return main;
    }

    @Test
    public void loggedOutOffersLogin() {
        MainActivity main = openWriteTab();
        await(() -> main.findViewById(R.id.write_empty).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.write_new_add).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void nonAuthorSeesApplyPath() {
        login("reader1", "reader123");
        MainActivity main = openWriteTab();
        await(() -> main.findViewById(R.id.write_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.write_booklist).getVisibility());
        main.findViewById(R.id.check_creation).performClick();
        assertEquals(ApplyAuthorActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void authorSeesWorksAndPages() {
        login("author1", "author123");
        MainActivity main = openWriteTab();
        ListView list = main.findViewById(R.id.write_booklist);
        System.out.println("DBG user " + new com.valrotec.data.dao.UserDAO().getUserInfo() + " " + com.valrotec.data.dao.UserDAO.getUserToken());
        for (int i = 0; i < 30; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); try { Thread.sleep(100);} catch (Exception e) {} }
        System.out.println("DBG adapter " + list.getAdapter() + " vis " + list.getVisibility() + " empty " + main.findViewById(R.id.write_empty).getVisibility());
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = next(main);
        assertEquals(WriteBookDetailActivity.class.getName(), detail.getComponent().getClassName());

        main.findViewById(R.id.write_instruction).performClick();
        assertEquals(CreationInstructionActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.write_new).performClick();
        Intent ops = next(main);
        assertEquals(WebActivity.class.getName(), ops.getComponent().getClassName());
        assertTrue(ops.getStringExtra("url"), ops.getStringExtra("url").contains("uid=2"));
    }
}
