/*
 * Checks the write tab in its three states. Logged out, it shows an empty view whose add button
 * leads to LoginActivity. A reader sees the apply path, where the author application refuses a bad
 * QQ number and, once valid, turns the stored user into an author. An author sees a works list
 * whose row opens the work detail, plus the instruction screen and an operations web page.
 */
package com.valrotec.write;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrotec.R;
import com.valrotec.activity.ApplyAuthorActivity;
import com.valrotec.activity.CreationInstructionActivity;
import com.valrotec.activity.LoginActivity;
import com.valrotec.activity.MainActivity;
import com.valrotec.activity.WebActivity;
import com.valrotec.activity.WriteBookDetailActivity;

import android.widget.EditText;

import com.valrotec.data.dao.UserDAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WriteTabTest extends WriteTestBase {

    @Test
    public void loggedOutOffersLogin() {
        MainActivity main = openWriteTab(null, null);
        // The logged-out view appears only after the tab has loaded.
        await(() -> main.findViewById(R.id.write_empty).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.write_new_add).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void nonAuthorSeesApplyPath() {
        MainActivity main = openWriteTab("reader1", "reader123");
        await(() -> main.findViewById(R.id.write_login).getVisibility() == View.VISIBLE);
        // A reader does not see the works list.
        assertEquals(View.GONE, main.findViewById(R.id.write_booklist).getVisibility());
        main.findViewById(R.id.check_creation).performClick();
        Intent apply = next(main);
        assertEquals(ApplyAuthorActivity.class.getName(), apply.getComponent().getClassName());

        ApplyAuthorActivity form = start(ApplyAuthorActivity.class, apply);
        ((EditText) form.findViewById(R.id.pen_name)).setText("笔名A");
        ((EditText) form.findViewById(R.id.qq)).setText("0123456");
        click(form, R.id.apply_button);
        // "0123456" is refused, while "123456" below is accepted.
        assertEquals("QQ号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.qq)).setText("123456");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000000");
        ((EditText) form.findViewById(R.id.content)).setText("写武侠 100% 原创");
        click(form, R.id.apply_button);
        await(form::isFinishing);
        assertEquals(form.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
        // The stored user read through UserDAO is an author straight away, with no new login.
        assertTrue(new UserDAO().getUserInfo().isAuthor());
    }

    @Test
    public void authorSeesWorksAndPages() {
        MainActivity main = openWriteTab("author1", "author123");
        ListView list = main.findViewById(R.id.write_booklist);
        // This author has exactly one work.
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
        // The operations page URL must carry the author's uid=2.
        assertTrue(ops.getStringExtra("url"), ops.getStringExtra("url").contains("uid=2"));
    }
}
