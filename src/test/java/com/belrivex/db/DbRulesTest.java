/*
 * These tests run DBServiceImp and the DAO managers on Robolectric's SQLite. Each test gets a new
 * service initialised with the application context, and the shared DaoManager connection is closed
 * afterwards. freshSession is called between writes and reads so that the asserts see stored rows
 * rather than entities the session still holds in memory. The tests fix the rules that each call
 * keeps: counting, set membership, upsert, duplicate deletion, independent flags and insert-once.
 */
package com.belrivex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrivex.db.api.DBServiceImp;
import com.belrivex.db.manager.DaoManager;
import com.belrivex.db.manager.DaoSession;
import com.belrivex.db.manager.MessageIdManager;
import com.belrivex.db.manager.PayUpiResultBean;
import com.belrivex.db.manager.PayUpiResultBeanDao;
import com.belrivex.service.db.DBService;
import com.belrivex.service.db.UserInfo;
import com.belrivex.service.locator.ServiceLocator;
import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules of the local database, through DBServiceImp and the managers on real SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbRulesTest {
    private Context context;
    private DBServiceImp db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DBServiceImp();
        db.init(context);
    }

    @After
    public void tearDown() {
        // DaoManager is a singleton, so closing its connection here keeps one test's open
        // connection from carrying into the next test's init.
        DaoManager.getInstance().closeConnection();
    }

    /** Drops the session's cached entities, so later reads come from the database. */
    private DaoSession freshSession() {
        // After closeSession, getDaoSession hands out a new session with nothing cached.
        DaoManager.getInstance().closeSession();
        return DaoManager.getInstance().getDaoSession();
    }

    @Test
    public void serviceLocatorCreatesTheImplementation() {
        assertTrue(ServiceLocator.getService(DBService.class) instanceof DBServiceImp);
    }

    @Test
    public void robotLinksCountPerUidInOneRowAndDeleteClearsAll() {
        // Three inserts for r1 are expected to make one row whose count is 3, so the table holds 2
        // rows for r1 and r2.
        db.insertRobotLinkBean("r1");
        db.insertRobotLinkBean("r1");
        db.insertRobotLinkBean("r1");
        db.insertRobotLinkBean("r2");
        assertEquals(2, freshSession().getRobotLinkBeanDao().count());
        assertEquals(3, db.queryRobotLinkBeanNum("r1"));
        assertEquals(1, db.queryRobotLinkBeanNum("r2"));
        // A uid with no row counts as 0, not as an error.
        assertEquals(0, db.queryRobotLinkBeanNum("r3"));
        // Deletion clears every uid, and a later insert starts counting again from 1.
        db.deleteRobotLinkBean();
        assertEquals(0, db.queryRobotLinkBeanNum("r1"));
        db.insertRobotLinkBean("r1");
        assertEquals(1, db.queryRobotLinkBeanNum("r1"));
    }

    @Test
    public void robotABIsASetOfUids() {
        assertFalse(db.isRobotABBean("a"));
        db.inserRobotABBean("a");
        // A repeated insert of the same uid adds no second row.
        db.inserRobotABBean("a");
        assertEquals(1, freshSession().getRobotABBeanDao().count());
        assertTrue(db.isRobotABBean("a"));
        assertFalse(db.isRobotABBean("b"));
    }

    @Test
    public void upiResultsAreUpsertedListedAsJsonAndDeleted() {
        db.insertPayUpiResultBean("o1", "first", "app", "page");
        // The same order ID replaces the stored response ("first" becomes "second") instead of
        // adding a row.
        db.insertPayUpiResultBean("o1", "second", "app", "page");
        // Null app and page names are accepted.
        db.insertPayUpiResultBean("o2", "other", null, null);
        freshSession();
        List<String> json = db.queryPayUpiResultBean();
        assertEquals(2, json.size());
        // Each entry is one row as JSON. The test expects o1, the first inserted, to come first.
        PayUpiResultBean o1 = new Gson().fromJson(json.get(0), PayUpiResultBean.class);
        assertEquals("o1", o1.getOrderId());
        assertEquals("second", o1.getResponse());
        assertEquals("app", o1.getUipAppName());
        assertEquals("page", o1.getUipAppPageName());
        db.deletePayUpiResultBean("o1");
        json = db.queryPayUpiResultBean();
        assertEquals(1, json.size());
        assertEquals("o2", new Gson().fromJson(json.get(0), PayUpiResultBean.class).getOrderId());
    }

    @Test
    public void deletingAnOrderRemovesEveryDuplicateRow() {
        PayUpiResultBeanDao dao = DaoManager.getInstance().getDaoSession().getPayUpiResultBeanDao();
        // Inserting through the DAO skips the upsert, so o1 gets two rows, which the service could
        // not create.
        dao.insert(new PayUpiResultBean(null, "o1", "a", null, null));
        dao.insert(new PayUpiResultBean(null, "o1", "b", null, null));
        dao.insert(new PayUpiResultBean(null, "o2", "c", null, null));
        // Deleting by order ID is expected to remove both o1 rows and leave only o2.
        db.deletePayUpiResultBean("o1");
        assertEquals(1, dao.count());
        assertEquals("o2", dao.loadAll().get(0).getOrderId());
    }

    @Test
    public void messageFlagsAreSetIndependentlyInOneRow() {
        MessageIdManager messages = new MessageIdManager(context);
        // Received and replied are two flags on one row per uid. Setting one leaves the other
        // false.
        messages.markReceived("u1");
        freshSession();
        assertTrue(messages.hasReceived("u1"));
        assertFalse(messages.hasReplied("u1"));
        messages.markReplied("u1");
        messages.markReplied("u2");
        // Two rows, for u1 and u2, show that marking u1 replied reused its row.
        assertEquals(2, freshSession().getMessageIDBeanDao().count());
        assertTrue(messages.hasReceived("u1"));
        assertTrue(messages.hasReplied("u1"));
        assertFalse(messages.hasReceived("u2"));
        assertTrue(messages.hasReplied("u2"));
        // A uid never marked reads as false for both flags.
        assertFalse(messages.hasReceived("u3"));
    }

    @Test
    public void rongUserInfoIsSavedOnceAndReadBack() {
        db.insertRongUserInfo("v1", "nick", "head.png");
        // A second insert for v1 neither adds a row nor overwrites; the first nickname and head
        // image stay.
        db.insertRongUserInfo("v1", "other", "other.png");
        freshSession();
        UserInfo user = db.queryUserInfo("v1");
        assertEquals("v1", user.vsId);
        assertEquals("nick", user.nickName);
        assertEquals("head.png", user.headImg);
        assertEquals(1, DaoManager.getInstance().getDaoSession().getRongUserInfoDao().count());
        // An unknown ID returns null rather than an empty UserInfo.
        assertNull(db.queryUserInfo("v2"));
    }
}
