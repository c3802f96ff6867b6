/*
 * Finds references between stored objects by scanning each object's text for "$*" followed by a
 * decimal key. The results are shown as lists of referenced or referring objects, or as a graph
 * window. Text comes from the pending modifications when an object has unsaved changes and from
 * its TAG lob otherwise, so setModificationInfo must be called before any scan. The referee search
 * and both graph builders run on a worker thread under a ProcessMonitor. They poll the shared
 * volatile abort flag, return early when it is set, and post their windows or error messages to
 * the event thread with invokeLater.
 */
package designer.tools.relgraph;

import designer.db.DBContext;
import designer.gui.DesignerFrame;
import designer.util.Messages;
import designer.util.ModificationInfo;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.util.BOUtils;
import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.frame.TornFrame;
import torn.util.process.ProcessMonitor;

public class ObjectRelationshipTools {

    static ModificationInfo modificationInfo;
    /**
     * When this is null, GraphView.open does nothing and the list frames are given null as their
     * delegate.
     */
    static SelectionDelegate selectionDelegate;

    public static void setModificationInfo(ModificationInfo modInfo) {
        modificationInfo = modInfo;
    }

    public static void setSelectionDelegate(SelectionDelegate delegate) {
        selectionDelegate = delegate;
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Adds each object whose text mentions this object's key as a whole number, including the
     * object itself if it mentions its own key. For key 5 and the text "$*50 $*5", the match at 0
     * is followed by '0' and skipped. The search then resumes one character later and finds the
     * second match, which ends the text and therefore counts. Each object is added at most once.
     * Returns null when cancelled.
     */
    private static Collection grabReferees(DBContext context, Entity object, Collection referees) throws DBException {
        final String refsPattern = "$*" + object.getKey();
        final Entity[] objects = context.container("OBJECTS").getAll();

        Entity o;
        for (int i = 0; i < objects.length; i++) {
            // Checked before each object, so a cancel stops the scan over the whole container
            // promptly.
            if (abort) {
                return null;
            }
            o = objects[i];
            final String content = getContent(o);
            int at = content.indexOf(refsPattern);
            // A match followed by a digit is a reference to another key ("$*50" for key 5).
            while (at != -1 && at + refsPattern.length() < content.length() && isDigit(content.charAt(at + refsPattern.length()))) {
                at = content.indexOf(refsPattern, at + 1);
            }
            if (at != -1) {
                referees.add(o);
            }
        }
        return referees;
    }

    /**
     * Scans for "$*" followed by digits and adds the entity with that key to the given collection;
     * keys with no entity are ignored. The caller's collection decides duplicates: a HashSet drops
     * repeated references, while an ArrayList keeps them. For "a$*12b", the digits 1 and 2 build n
     * = 12 and the scan continues at 'b'.
     */
    private static Collection findObjectReferences(DBContext context, Entity object, Collection referencedObjects) throws DBException {
        final String content = getContent(object);
        final int len = content.length();
        char c;
        char cc;
        long n;
        int i;
        Entity objectRef;
        for (i = 0; i < len - 2;) {
            c = content.charAt(i);
            if (c == '$') {
                i += 1;
                if (content.charAt(i) == '*') {
                    i += 1;
                    c = content.charAt(i);
                    if (isDigit(c)) {
                        i += 1;
                        // czyta surowa liczbe reprezentujaca klucz
                        cc = c;
                        n = cc - '0';
                        while (i < len && isDigit(cc = content.charAt(i))) {
                            n = 10 * n + (cc - '0');
                            i++;
                            if (n < 0) {
                                // przekroczenie zakresu (zle dane)
                                break;
                            }
                        }
                        // The container is queried once for each reference found, with the key
                        // boxed as a Long.
                        objectRef = context.container("OBJECTS").getByKey(new Long(n), false);
                        if (objectRef != null) {
                            referencedObjects.add(objectRef);
                        }
                    }
                } else {
                    i += 1;
                }
            } else {
                i++;
            }
        }
        return referencedObjects;
    }

    /**
     * Content that modificationInfo records for this key takes precedence over the stored TAG lob,
     * so every scan sees unsaved edits.
     */
    private static String getContent(Entity object) throws DBException {
        if (modificationInfo.getModifiedItems().contains(object.getKey())) {
            return (String) modificationInfo.getItemContent(object.getKey());
        }
        return object.getLob("TAG").getString();
    }

    /**
     * Runs synchronously on the calling thread, without the monitor or the abort flag. It reads
     * only this object's text, plus one lookup per reference.
     */
    public static void showReferencedObjects(Frame parentFrame, DBContext context, Entity object) {
        try {
            final Collection referencedObjects = findObjectReferences(context, object, new HashSet());
            if (referencedObjects.isEmpty()) {
                Messages.showInfoMessage(parentFrame, "Ten obiekt nie odwołuje się do innych obiektów");
            } else {
                ObjectsListFrame frame = new ObjectsListFrame(context, "Obiekty do których odwołuje się obiekt " + object.getKey());
                frame.setParentFrameFromComponent(parentFrame);
                frame.setContent(referencedObjects);
                frame.setSelectionDelegate(selectionDelegate);
                frame.pack();
                GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_WEST);
                frame.show();
                frame.toFront();
            }
        } catch (DBException ex) {
            Messages.showErrorMessage(parentFrame, ex);
        }
    }

    /**
     * Runs on the monitor's worker thread: it scans every object, then, unless cancelled, builds
     * the result window or message on the event thread. The cast requires parent to be a
     * TornFrame. Database errors are also reported on the event thread.
     */
    public static void doShowRefereeObjects(final Frame parent, final DBContext context, final Entity object) {
        final Collection refereeObjects;
        try {
            refereeObjects = grabReferees(context, object, new ArrayList());
            // A cancelled scan returns null, so this check must come before refereeObjects is
            // used.
            if (abort) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (refereeObjects.isEmpty()) {
                        Messages.showInfoMessage(parent, "Żaden obiekt nie odwołuje się do tego obiektu");
                    } else {
                        ObjectsListFrame frame = new ObjectsListFrame(context, "Obiekty odwołujące się do obiektu " + object.getKey());
                        frame.setParentFrame((TornFrame) parent);
                        frame.setContent(refereeObjects);
                        frame.setSelectionDelegate(selectionDelegate);
                        frame.pack();
                        GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_WEST);
                        frame.show();
                        frame.toFront();
                    }
                }
            });
        } catch (final DBException ex) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    Messages.showErrorMessage(parent, ex);
                }
            });
        }
    }

    public static void showRefereeObjects(final Frame parent, final DBContext context, final Entity object) {
        startMonitoredProcess(parent, new Runnable() {

            public void run() {
                doShowRefereeObjects(parent, context, object);
            }
        });
    }

    /**
     * Inserts a node for every object, together with the keys of the objects it references. The
     * single list is cleared and refilled for each object. Returns null when cancelled.
     */
    private static ReferenceGraph buildFullReferenceGraph(DBContext context) throws DBException {
        final Collection referencedObjects = new ArrayList();
        final ReferenceGraph refGraph = new ReferenceGraph();

        // wstawia do diagramu wszystkie obiekty z bazy danych wraz z relacji referencyjnych
        final Entity[] objects = context.container("OBJECTS").getAll();

        Entity object;
        for (int i = 0; i < objects.length; i++) {
            if (abort) {
                return null;
            }
            object = objects[i];
            referencedObjects.clear();
            findObjectReferences(context, object, referencedObjects);
            refGraph.insertNode(object.getKey(), BOUtils.keysOf(referencedObjects));
        }
        return refGraph;
    }

    /**
     * Walks breadth first from the root. accumulator is the queue, read by index while the loop
     * appends to it. addedObjects, which relies on Entity equality, stops inserted objects from
     * being scanned again, so cycles end. Only objects reachable from the root become nodes.
     */
    private static ReferenceGraph buildPartialReferenceGraph(DBContext context, Entity rootObject) throws DBException {
        final ArrayList accumulator = new ArrayList();
        accumulator.add(rootObject);
        final HashSet addedObjects = new HashSet();
        final Collection referencedObjects = new ArrayList();
        final ReferenceGraph refGraph = new ReferenceGraph();

        for (int i = 0; i < accumulator.size(); i++) {
            if (abort) {
                return null;
            }
            Entity object = (Entity) accumulator.get(i);
            if (!addedObjects.contains(object)) {
                referencedObjects.clear();
                findObjectReferences(context, object, referencedObjects);
                refGraph.insertNode(object.getKey(), BOUtils.keysOf(referencedObjects));
                accumulator.addAll(referencedObjects);
                addedObjects.add(object);
            }
        }
        return refGraph;
    }

    /**
     * A window showing one GraphView inside a scroll pane. The 20-pixel empty border becomes the
     * view's insets, which offset every node position and hit test.
     */
    private static final class ReferenceGraphFrame extends DesignerFrame {

        private final GraphView graphView;

        public ReferenceGraphFrame(Frame parent, DBContext context, ReferenceGraph referenceGraph, Collection rootObjectKeys) {
            super("Graf odwołań");
            setParentFrame((TornFrame) parent);
            graphView = new GraphView(context, referenceGraph, rootObjectKeys);
            graphView.setBorder(new EmptyBorder(20, 20, 20, 20));
            setContentPane(new JScrollPane(graphView));
            setJMenuBar(createMenuBar());
            pack();
        }

        /**
         * The single menu holds the view's own actions, so they act on this view's selection.
         */
        private JMenuBar createMenuBar() {
            return GUIUtils.createMenuBar(new Object[] {
                GUIUtils.createMenu("&Czynności", graphView.getActions())
            });
        }
    }

    /**
     * The graph and the root keys are both read before abort is checked; after a cancel nothing is
     * shown. Roots are page entries, so objects that no page reaches land in the graph's last row.
     */
    private static void doShowFullReferenceGraph(final Frame parent, final DBContext context) {
        final ReferenceGraph referenceGraph;
        final Collection rootObjects;
        try {
            referenceGraph = buildFullReferenceGraph(context);
            rootObjects = getRootObjects(context);
            if (abort) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ReferenceGraphFrame frame = new ReferenceGraphFrame(parent, context, referenceGraph, rootObjects);
                    GUIUtils.maximize(frame);
                    frame.show();
                    frame.toFront();
                }
            });
        } catch (final DBException ex) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    Messages.showErrorMessage(parent, ex);
                }
            });
        }
    }

    /**
     * The root object's key alone seeds the layout, so the nodes reached from it are placed level
     * by level.
     */
    private static void doShowPartialReferenceGraph(final Frame parent, final DBContext context, final Entity forObject) {
        final ReferenceGraph referenceGraph;
        try {
            referenceGraph = buildPartialReferenceGraph(context, forObject);
            if (abort) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ReferenceGraphFrame frame = new ReferenceGraphFrame(parent, context, referenceGraph, Collections.singleton(forObject.getKey()));
                    GUIUtils.maximize(frame);
                    frame.show();
                    frame.toFront();
                }
            });
        } catch (final DBException ex) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    Messages.showErrorMessage(parent, ex);
                }
            });
        }
    }

    public static void showFullReferenceGraph(final Frame parent, final DBContext context) {
        startMonitoredProcess(parent, new Runnable() {

            public void run() {
                doShowFullReferenceGraph(parent, context);
            }
        });
    }

    public static void showPartialReferenceGraph(final Frame parent, final DBContext context, final Entity forObject) {
        startMonitoredProcess(parent, new Runnable() {

            public void run() {
                doShowPartialReferenceGraph(parent, context, forObject);
            }
        });
    }

    /**
     * Written by the monitor's stop callback and read by the worker loops on another thread;
     * volatile makes the write visible to them.
     */
    private static volatile boolean abort;

    /**
     * Clears abort and then runs the task under a ProcessMonitor that shows a wait dialog with a
     * cancel button. This override of stopProcess only sets abort, so the task ends at its next
     * abort check.
     */
    private static void startMonitoredProcess(Frame parent, Runnable task) {
        abort = false;
        ProcessMonitor monitor = new ProcessMonitor(2000, task) {

            protected void stopProcess(Thread t) {
                abort = true;
            }
        };
        monitor.setWaitDialogTitle("To może potrwać ...");
        monitor.setWaitDialogText("Czekaj cierpliwie");
        monitor.setWaitDialogParent(parent);
        monitor.setWaitDialogStopButtonText("Anuluj");
        monitor.start();
    }

    /**
     * Collects the keys referenced by each page's slots: HEADER and BODY when isJPalio() is true,
     * otherwise TITLE, HEAD and BODY. An empty slot gives a null key and is skipped, and the
     * HashSet keeps a key shared by several pages only once.
     */
    private static Collection getRootObjects(DBContext context) throws DBException {
        Collection rootObjectKeys = new HashSet();
        Object key;
        Entity page;
        Entity[] pages = context.container("PAGES").getAll();

        for (int i = 0; i < pages.length; i++) {
            page = pages[i];
            if (context.isJPalio()) {
                if ((key = page.getRef("HEADER").getKey()) != null) {
                    rootObjectKeys.add(key);
                }
                if ((key = page.getRef("BODY").getKey()) != null) {
                    rootObjectKeys.add(key);
                }
            } else {
                if ((key = page.getRef("TITLE").getKey()) != null) {
                    rootObjectKeys.add(key);
                }
                if ((key = page.getRef("HEAD").getKey()) != null) {
                    rootObjectKeys.add(key);
                }
                if ((key = page.getRef("BODY").getKey()) != null) {
                    rootObjectKeys.add(key);
                }
            }
        }
        return rootObjectKeys;
    }
}
