package designer;

import static designer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import designer.db.DBContext;
import designer.db.Repository;
import designer.db.StubUtils;
import torn.bo.DBException;
import torn.bo.Entity;

/** The repository's stored procedures and the latest-state marker, in a session with modules.repository=true. */
class RepositoryTest {
    static DBContext context;

    @BeforeAll
    static void logIn() throws Exception {
        System.setProperty("modules.repository", "true");
        context = startLoggedIn("jpalio", "R");
    }

    static Entity newObject(String name, String code) throws Exception {
        Entity object = context.container("OBJECTS").create();
        object.getRef("TYPE").set(context.container("TREE_TYPES").getByKey(Integer.valueOf(1)));
        object.setField("NAME", name);
        context.commitChanges();
        object.getLob("TAG").putString(code);
        return object;
    }

    static Object search(String text) throws Exception {
        return StubUtils.executeStub1(context, "SEARCH", new Object[] {text});
    }

    @Test
    void aSnapshotIsRestoredAndDeletedAndSearchFindsTheCode() throws Exception {
        onEdt(() -> {
            Entity object = newObject("first", "alpha beta");
            Entity snapshot = Repository.createSnapshot(context, "S1", "before");
            assertEquals(Integer.valueOf(1), snapshot.getKey());
            assertEquals("ADMIN", snapshot.getField("CREATION_USER"));
            assertNotNull(snapshot.getField("CREATION_DATE"));

            object.setField("NAME", "renamed");
            context.commitChanges();
            object.getLob("TAG").putString("gamma");
            Entity other = newObject("second", "alpha");
            assertEquals(other.getKey().toString(), search("alpha"));
            assertNull(search("delta"));

            Repository.restoreSnapshot(context, snapshot);
            Entity back = context.container("OBJECTS").getByKey(object.getKey());
            assertEquals("first", back.getField("NAME"));
            assertEquals("alpha beta", back.getLob("TAG").getString());
            assertNull(context.container("OBJECTS").getByKey(other.getKey(), false));
            assertEquals(object.getKey().toString(), search("alpha"));

            Repository.deleteSnapshot(context, snapshot);
            assertNull(context.container("SNAPSHOTS").getByKey(Integer.valueOf(1), false));
            // the copy is gone: restoring fails and leaves the objects as they are
            assertThrows(DBException.class, () -> Repository.restoreSnapshot(context, snapshot));
            assertNotNull(context.container("OBJECTS").getByKey(object.getKey(), false));
            return null;
        });
    }

    @Test
    void savingARepositoryTableClearsTheLatestStateDateAndMovesTheLastModificationDate() throws Exception {
        onEdt(() -> {
            Entity object = newObject("third", "x");
            // SNAPSHOTS is not a repository table: saving only it keeps row 0's date
            context.container("SNAPSHOTS").getByKey(Integer.valueOf(0)).setField("CREATION_DATE", new Date());
            context.commitChanges();
            context.refreshData();
            assertNotNull(context.container("SNAPSHOTS").getByKey(Integer.valueOf(0)).getField("CREATION_DATE"));
            Date before = Repository.getLastModificationDate(context);

            Thread.sleep(20);
            context.container("OBJECTS").getByKey(object.getKey()).setField("NAME", "changed");
            context.commitChanges();
            context.refreshData();
            assertNull(context.container("SNAPSHOTS").getByKey(Integer.valueOf(0)).getField("CREATION_DATE"));
            assertTrue(Repository.getLastModificationDate(context).after(before));
            return null;
        });
    }
}
