/*
 * Loads and stores object data for the editing framework over the OBJECTS container of one
 * DBContext. "DOCUMENT" content is the TAG lob plus, when the global sticky-notes parameter is on,
 * the STICKY_NOTES collection; any other content type is treated as properties copied into a Data.
 * storeContent writes every edited content of every key and commits once, rolling back on any
 * failure. A listener on OBJECTS reports removed entities as deleted items and reloads everything
 * after a contents change. It is registered in the constructor and removed only by dispose.
 */
package designer.modules.object;

import designer.Globals;
import designer.db.DBContext;
import designer.editor.DocumentContent;
import designer.util.Data;
import designer.util.DataTransfer;
import designer.util.ModificationInfo;

import java.awt.Color;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;

import torn.acl.model.AsynchronousDataAccess;
import torn.acl.util.DataAccessUtilities;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityCollection;
import torn.bo.EntityContainer;
import torn.bo.event.EntityContainerAdapter;
import torn.bo.event.EntityContainerEvent;
import torn.editor.context.EditContext;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.editor.sticky.StickyNote;
import torn.util.Disposable;
import torn.util.FormatHandlers;

/**
 * Kontekst edycji danych obiektow (wlasciwosci i dokumentu).
 */
public class ObjectEditContext extends EditContext implements ModificationInfo, Disposable {

	/**
	 * Read once, when the class loads. Loading and storing both check it, so the two always agree
	 * on whether notes are handled.
	 */
	private static final boolean useStickyNotesFeature = Globals.getBooleanParameter(
		"application.use_sticky_notes_feature");

	final AsynchronousDataAccess dataAccess;

	final StorageErrorHandler storageErrorHandler; 
	
	/** Kontekst bazy danych, na ktorym operujemy */
	private final DBContext context;
	
	/**
	 * Nasluchiwacz zdarzen kontenera OBJECTS - dla usuwanych obiektow zglasza
	 * ich usuniecie, a przy zmianie zawartosci przeladowuje wszystkie dane.
	 */
	private final EntityContainerAdapter objectRemovalHandler = new EntityContainerAdapter() {
		public void entitiesRemoved(EntityContainerEvent e) {
			// involvedEntities is cast through a raw Collection so it can be iterated as entities.
			for(Entity ent : (Collection<Entity>)(Collection)e.involvedEntities()) {
				notifyItemDeleted(ent.getKey());
			}
		}

		public void contentsChanged(EntityContainerEvent event) {
			Runnable action = new Runnable() {
				public void run() {
					reloadAll(storageErrorHandler);
				}
			};
			// The same Runnable is passed in both positions, so the reload is identical whichever
			// one invokeWhenReady uses.
			DataAccessUtilities.invokeWhenReady(dataAccess, action, action);
		}
	};

	public ObjectEditContext(AsynchronousDataAccess dataAccess, DBContext context,
			StorageErrorHandler storageErrorHandler) {
		this.dataAccess = dataAccess;
		this.context = context;
		this.storageErrorHandler = storageErrorHandler;
		// The DBContext's container now references this instance until dispose is called.
		context.container("OBJECTS").addEntityContainerListener(objectRemovalHandler);
	}

	
	/**
	 * Laduje dokument lub wlasciwosci obiektu o podanym kluczu.
	 */
	protected Object loadContent(Object key, String contentType) throws StorageException {
		try {
			Entity object = context.container("OBJECTS").getByKey(key, false);
			// A missing object is reported as a StorageException rather than yielding null
			// content.
			if(object == null) {
				throw new StorageException("Obiekt nie istnieje : " + key);
			}

			if("DOCUMENT".equals(contentType)) {
				String tag = object.getLob("TAG").getString();

				StickyNote[] stickyNotes = null;
				// stickyNotes stays null when the feature is off or the object has no notes, so
				// DocumentContent gets null rather than an empty array.
				if (useStickyNotesFeature) {
					EntityCollection stickyNotesCollection = object.getCollection("STICKY_NOTES");
					if (stickyNotesCollection.size() > 0) {
						stickyNotes = new StickyNote[stickyNotesCollection.size()];
						for (int i = 0; i < stickyNotes.length; i++) {
							stickyNotes[i] = toStickyNote(stickyNotesCollection.get(i));
						}
					}
				}
				return new DocumentContent(tag, stickyNotes);
			}
			else { // domyslnie zakladamy, ze "PROPERTIES"
				// Every content type other than "DOCUMENT" falls through to here.
				Data data = new Data();
				DataTransfer.importDataFromObject(context, data, object);
				return data;
			}
		}
		catch(DBException ex) {
			throw new StorageException(ex);
		}
	}

	/**
	 * Magazynuje obiekty.
	 */
	protected void storeContent(Object[] keys) throws StorageException {
		try {
		EntityContainer objectContainer = context.container("OBJECTS");

		// All keys share the single commit below. With keys [A, B], a failure on B also discards
		// what was written for A.
		for(int i = 0; i < keys.length; i++) {
			Object key = keys[i];

			Entity object = objectContainer.getByKey(key, false);
			if(object == null) {
				// Drops what the keys before this one already set, as a DBException does below.
				context.rollbackChanges();
				throw new StorageException("Obiekt nie istnieje : " + key);
			}

			/** zawartosc danych obiektu */
			Data data = (Data)getEditedContent(key, "PROPERTIES");
			DocumentContent documentContent = (DocumentContent)getEditedContent(key, "DOCUMENT");

			if(data != null) {
				DataTransfer.importDataToObject(object, data);
			}

			if(documentContent != null) {
				object.getLob("TAG").putString(documentContent.getTag());

				if (useStickyNotesFeature) {
					StickyNote[] stickyNotes = documentContent.getStickyNotes();

					// usuwamy wszystkie dodatki do dokumentu
					EntityContainer stickyNotesContainer = context.container("STICKY_NOTES");
					// Notes are replaced wholesale: all stored notes are deleted, then rebuilt
					// from the edited array. For example, 3 stored and 2 edited gives 3 deletions
					// and 2 new entities; a null array leaves the object with none.
					stickyNotesContainer.deleteAll(Arrays.asList(object.getCollection("STICKY_NOTES").getAll()));

					if (stickyNotes != null) {
						// i tworzymy od nowa
						Entity[] entities = new Entity[stickyNotes.length];
						for (int j = 0; j < stickyNotes.length; j++) {
							entities[j] = toEntity(stickyNotes[j]);
						}
						object.getCollection("STICKY_NOTES").setAll(Arrays.asList(entities));
					}
				}
			}
		}

		// Nothing reaches the database before every key has been processed.
		context.commitChanges();
		}
		catch(DBException ex) {
			// Pending changes are discarded before the error is rethrown as a StorageException.
			context.rollbackChanges();
			throw new StorageException(ex);
		}
	}

	// -- Niektore z metod implementowanych przez wewnetrzny interfejs designera ModificationInfo (ponizej)

	public Collection getModifiedItems() {
		// Exposes the framework's modified-item array as a Collection for ModificationInfo.
		return Arrays.asList(getModifiedItemList());
	}

	/**
	 * Zwraca edytowana zawartosc "TAG" obiektu o podanym kluczu.
	 */
	public Object getItemContent(Object key) {
		// The code is kept as the "DOCUMENT" content, a DocumentContent holding the edited tag.
		return ((DocumentContent)getEditedContent(key, "DOCUMENT")).getTag();
	}

	public void dispose() {
		// Must be called to detach the listener added in the constructor.
		context.container("OBJECTS").removeEntityContainerListener(objectRemovalHandler);
	}

	private StickyNote toStickyNote(Entity stickyNoteEntity) throws DBException {
		String text = (String)stickyNoteEntity.getField("TEXT");
		// A note without a stored POSITION gets position 0.
		int position = 0;
		if(stickyNoteEntity.getField("POSITION") != null) {
			position = ((Integer)stickyNoteEntity.getField("POSITION")).intValue();
		}

		StickyNote stickyNote = new StickyNote(text, position);

		// A COLOR that is missing or fails to parse leaves the note with whatever color StickyNote
		// sets by default.
		try {
			if(stickyNoteEntity.getField("COLOR") != null) {
				String colorText = (String)stickyNoteEntity.getField("COLOR");
				stickyNote.setColor((Color)FormatHandlers.colorFormatHandler().parse(colorText));
			}
		}
		catch(ParseException e) {
		}

		return stickyNote;
	}

	private Entity toEntity(StickyNote stickyNote) throws DBException {
		EntityContainer stickyNotesEntityContainer = context.container("STICKY_NOTES");
		// The entity is created in the STICKY_NOTES container and then attached to the object's
		// collection by storeContent.
		Entity stickyNoteEntity = stickyNotesEntityContainer.create();
		stickyNoteEntity.setField("TEXT", stickyNote.getText());
		stickyNoteEntity.setField("POSITION", new Integer(stickyNote.getPosition()));
		// The color is stored as text from the same format handler that toStickyNote uses to parse
		// it back.
		stickyNoteEntity.setField("COLOR", FormatHandlers.colorFormatHandler().format(stickyNote.getColor()));
		return stickyNoteEntity;
	}
}
