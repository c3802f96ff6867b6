/*
 * Parses a connection spec shaped like 'login/password as masterLogin@descriptor(name)' once, in
 * the constructor, into five immutable strings read back through getters. Each part is optional,
 * and a part that is missing is null, except name, which falls back to the descriptor.
 */
package designer.util;

/**
 * Represents a connection specification in form
 * 'login/password as masterLogin@descriptor(name)'. Simplifies parsing this kind of specs.
 *
 */

public final class ConnectionInfo {
	private final String name, descriptor;
	private final String login, masterLogin, password;
	
	public ConnectionInfo(String descriptor) {
		int index;
		// The test is '> 0', not '>= 0', so a spec starting with '@' has no login part and the
		// whole string, '@' included, is used as the descriptor. For example,
		// "scott/tiger@db(Main)" gives login "scott", password "tiger", descriptor "db" and name
		// "Main".
		if ((index = descriptor.indexOf('@')) > 0) {
			String loginPart = descriptor.substring(0, index);
			descriptor = descriptor.substring(index + 1);
			int asIndex;
			if ((asIndex = indexOfAsKeyword(loginPart)) > 0) {
				masterLogin = loginPart.substring(asIndex + 2).trim();
				loginPart = loginPart.substring(0, asIndex);
			}
			else {
				masterLogin = null;
			}
			if ((index = loginPart.indexOf('/')) > 0) {
				login = loginPart.substring(0, index).trim();
				password = loginPart.substring(index + 1).trim();
			}
			else {
				login = loginPart.trim();
				password = null;
			}
		}
		else {
			login = password = masterLogin = null;
		}
		int openIndex, closeIndex;
		// The name is split off only when '(' is not the first character and ')' is the last one.
		// Otherwise, for example with "db(Main) x", both descriptor and name become the whole
		// trimmed string.
		if ((openIndex = descriptor.indexOf('(')) > 0 && (closeIndex = descriptor.lastIndexOf(')')) == descriptor.length() - 1) {
			this.descriptor = descriptor.substring(0, openIndex).trim();
			this.name = descriptor.substring(openIndex + 1, closeIndex).trim();
		}
		else {
			this.name = this.descriptor = descriptor.trim();
		}
	}
	
	/**
	 * Finds "as" that is at the start or after whitespace, is followed by whitespace, and has at
	 * least one more character after that. In "scott as admin", "as" at 6 qualifies, so the method
	 * returns 6. The caller rejects 0, so a leading "as" is never treated as the keyword.
	 */
	private static int indexOfAsKeyword(String text) {
		for (int index = text.indexOf("as"); index != -1; index = text.indexOf("as", index + 2)) {
			if (index == 0 || Character.isWhitespace(text.charAt(index - 1))) {
				if (index < text.length() - 3 && Character.isWhitespace(text.charAt(index + 2))) {
					return index;
				}
			}
		}
		return -1;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescriptor() {
		return descriptor;
	}
	
	public String getLogin() {
		return login;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getMasterLogin() {
		return masterLogin;
	}
}
