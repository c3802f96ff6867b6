/*
 * Builds the entity metadata of the repository schema from one-line text descriptions and
 * registers each container in a database module. createModuleObjects picks the description list
 * for the chosen schema, passes each line through parse and adds the result, then does the same
 * for the shared list. parse splits a line at its colon into a four-word head and comma-separated
 * slot specs, and picks the slot kind from the spec's leading character or exact word. type turns
 * the one-letter codes into SQL type handlers. Any malformed description ends in a ParseException.
 */
package designer.db;

import java.text.ParseException;

import torn.bo.DefaultDatabaseModule;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotMetaData;
import torn.bo.types.SQLTypeHandler;
import torn.bo.types.SQLTypeHandlers;

/**
 * Defines the entity containers of the repository schema, for the jPalio schema or the classic
 * one, from compact text descriptions.
 *
 * A description is "ID table keyColumn keyType: SLOT spec, SLOT spec, ...". The container id is
 * its key. Types are S (String), I (Integer), L (Long), B (Boolean, stored as 0/1), D (Date).
 * A slot spec is one of:
 *   a type             a field in column lower(SLOT)
 *   >TARGET            a reference in column lower(SLOT)_id to the key of container TARGET
 *   CLOB / BLOB        a LOB in column lower(SLOT)
 *   *TARGET.SLOT       the collection of TARGET entities whose reference SLOT points here
 *   *TARGET(table.ownColumn.targetColumn)   the collection of TARGET entities linked through a join table
 */
public final class CoreMetaData
{
	/** Containers of both schemas. */
	private static final String[] COMMON = {
		"SNAPSHOTS p_snapshots id I: NAME S, DESCRIPTION S, CREATION_USER S, CREATION_DATE D",
		"REPOSITORY_OBJECTS p_repository_objects object_name S: OBJECT_NAME S, OBJECT_TYPE S",
		"STICKY_NOTES p_sticky_notes id L: TEXT S, POSITION I, COLOR S, OBJECT >OBJECTS",
		"PROFILES p_profiles name S: LAST_MODIFIED D, CONTENT BLOB",
		"DESIGNER_USERS p_designer_users user_login S: USER_PROFILE BLOB, LAST_MODIFIED D",
	};

	/**
	 * Used only when jPalio is true. PRIVS and PAGES describe the same join table p_page_privs
	 * from opposite ends, so each names its own column first and the other side's column last.
	 */
	private static final String[] JPALIO = {
		"TREE_TYPES p_tree_types id I: NAME S, DESCRIPTION S, PARENT >TREE_TYPES, CHILDREN *TREE_TYPES.PARENT",
		"MIME_TYPES p_mime_types id I: NAME S, VALUE S",
		"PRIVS p_privs id I: NAME S, DESCRIPTION S, PAGES *PAGES(p_page_privs.priv_id.page_id)",
		"OBJECTS p_objects id L: NAME S, DESCRIPTION S, TYPE >TREE_TYPES, TAG CLOB, STICKY_NOTES *STICKY_NOTES.OBJECT",
		"PAGES p_pages id I: NAME S, TYPE >TREE_TYPES, MIME_TYPE >MIME_TYPES, HEADER >OBJECTS, BODY >OBJECTS, "
			+ "IS_PROTECTED B, IS_NO_REFRESH B, IS_BINARY B, PRIVS *PRIVS(p_page_privs.page_id.priv_id)",
		"MEDIA p_media id I: NAME S, TYPE >TREE_TYPES, MIME_TYPE >MIME_TYPES, FILE_NAME S, DESCRIPTION S, "
			+ "LAST_UPDATED D, DOC_SIZE L, CONTENT BLOB",
	};

	/**
	 * Used when jPalio is false. ROLES and PAGES share p_page_roles the same way, with the column
	 * order swapped. Each list defines its own OBJECTS, which the shared STICKY_NOTES container
	 * references.
	 */
	private static final String[] CLASSIC = {
		"OBJECT_TYPES p_object_types id I: NAME S, DESCRIPTION S, PARENT >OBJECT_TYPES, CHILDREN *OBJECT_TYPES.PARENT",
		"PAGE_TYPES p_page_types id I: NAME S, DESCRIPTION S, PARENT >PAGE_TYPES, CHILDREN *PAGE_TYPES.PARENT",
		"MEDIA_TYPES p_media_types id I: NAME S, DESCRIPTION S, PARENT >MEDIA_TYPES, CHILDREN *MEDIA_TYPES.PARENT",
		"SOURCE_TYPES p_source_types id I: NAME S, DESCRIPTION S, PARENT >SOURCE_TYPES, CHILDREN *SOURCE_TYPES.PARENT",
		"ROLES p_roles id I: NAME S, DESCRIPTION S, PARENT >ROLES, CHILDREN *ROLES.PARENT, PAGES *PAGES(p_page_roles.role_id.page_id)",
		"MODULES p_modules name S: NAME S",
		"CONFIG p_config id I: PARAMETER S, VALUE S",
		"OBJECTS p_objects id L: NAME S, DESCRIPTION S, TYPE >OBJECT_TYPES, TAG CLOB, STICKY_NOTES *STICKY_NOTES.OBJECT",
		"SOURCES p_sources id I: NAME S, TABLE_NAME S, COLUMN_NAME S, DESCRIPTION S, TYPE >SOURCE_TYPES",
		"PAGES p_pages id I: NAME S, TYPE >PAGE_TYPES, TITLE >OBJECTS, HEAD >OBJECTS, BODY >OBJECTS, TARGET S, "
			+ "IS_PUBLIC B, GET_NO_REFRESH_ORDER B, PUT_NO_REFRESH_ORDER B, "
			+ "ROLES *ROLES(p_page_roles.page_id.role_id), PARAMS *PAGE_PARAMS.PAGE",
		"PARAMS p_params id I: PARAM_NR I, ROW_ID I, PAGE >PAGES, SOURCE >SOURCES, OBJECT >OBJECTS",
		"PAGE_PARAMS p_page_params id I: NAME S, VALUE S, ROW_ID I, SOURCE >SOURCES, PAGE >PAGES",
		"MEDIA p_media id I: NAME S, TYPE >MEDIA_TYPES, MIME_TYPE S, FILE_NAME S, DESCRIPTION S, "
			+ "LAST_UPDATED D, DOC_SIZE L, CONTENT_BLOB BLOB",
	};

	/**
	 * Only static members, so no instances are made.
	 */
	private CoreMetaData()
	{
	}

	/**
	 * The mode-specific containers are added before the shared ones. The first description that
	 * fails to parse stops the method, and the containers before it have already been passed to
	 * addContainer.
	 */
	public static void createModuleObjects(DefaultDatabaseModule module, boolean jPalio) throws ParseException
	{
		String[] modeSpecific = jPalio ? JPALIO : CLASSIC;
		for (int i = 0; i < modeSpecific.length; i++)
			module.addContainer(parse(modeSpecific[i]));
		for (int i = 0; i < COMMON.length; i++)
			module.addContainer(parse(COMMON[i]));
	}

	/**
	 * Matching is exact and case-sensitive, so "s" or "Str" is an unknown type. The error offset
	 * is where the code first occurs in the whole description.
	 */
	private static SQLTypeHandler type(String code, String text) throws ParseException
	{
		if (code.equals("S"))
			return SQLTypeHandlers.stringHandler;
		if (code.equals("I"))
			return SQLTypeHandlers.integerHandler;
		if (code.equals("L"))
			return SQLTypeHandlers.longHandler;
		if (code.equals("B"))
			return SQLTypeHandlers.booleanHandler;
		if (code.equals("D"))
			return SQLTypeHandlers.dateHandler;
		throw new ParseException("Unknown type " + code + " in: " + text, text.indexOf(code));
	}

	/**
	 * Trace for "MIME_TYPES p_mime_types id I: NAME S, VALUE S": the head is MIME_TYPES,
	 * p_mime_types, id, I, and there are two Integer-keyed field slots, in columns name and value.
	 */
	static EntityMetaData parse(String text) throws ParseException
	{
		int colon = text.indexOf(':');
		// Without a colon the head is empty, so the length check below rejects the line.
		String[] head = colon == -1 ? new String[0] : text.substring(0, colon).trim().split("\\s+");
		if (head.length != 4)
			throw new ParseException("Expected \"ID table keyColumn keyType:\" in: " + text, 0);
		EntityMetaData meta = new EntityMetaData(head[0], head[1], head[2], type(head[3], text));

		// split drops trailing empty strings, so a trailing comma is ignored. An empty slot
		// between commas, or nothing at all after the colon, fails the two-token check below.
		String[] slots = text.substring(colon + 1).split(",");
		for (int i = 0; i < slots.length; i++)
		{
			String[] slot = slots[i].trim().split("\\s+");
			if (slot.length != 2)
				throw new ParseException("Expected \"SLOT spec\" in: " + slots[i], colon);
			String id = slot[0];
			String spec = slot[1];
			// The column comes from the slot id, e.g. CREATION_USER becomes creation_user, and a
			// reference TYPE is stored in type_id.
			String column = id.toLowerCase();
			// The order of the tests matters. CLOB and BLOB must be caught before the type codes.
			// The join form must be tested before the plain collection form, because
			// "*PAGES(p_page_privs.priv_id.page_id)" also contains a dot.
			if (spec.startsWith(">"))
				meta.addSlot(SlotMetaData.reference(id, column + "_id", spec.substring(1)));
			else if (spec.equals("CLOB") || spec.equals("BLOB"))
				meta.addSlot(SlotMetaData.lob(id, column, spec.equals("BLOB")));
			else if (spec.startsWith("*") && spec.indexOf('(') != -1 && spec.endsWith(")"))
			{
				// "*PRIVS(p_page_privs.page_id.priv_id)" gives target PRIVS and the join parts
				// p_page_privs, page_id and priv_id.
				String target = spec.substring(1, spec.indexOf('('));
				String[] join = spec.substring(spec.indexOf('(') + 1, spec.length() - 1).split("\\.");
				if (join.length != 3)
					throw new ParseException("Expected \"(table.ownColumn.targetColumn)\" in: " + spec, colon);
				meta.addSlot(SlotMetaData.joinCollection(id, target, join[0], join[1], join[2]));
			}
			else if (spec.startsWith("*") && spec.indexOf('.') != -1)
				meta.addSlot(SlotMetaData.collection(id, spec.substring(1, spec.indexOf('.')), spec.substring(spec.indexOf('.') + 1)));
			else
				meta.addSlot(SlotMetaData.field(id, column, type(spec, text)));
		}
		return meta;
	}
}
