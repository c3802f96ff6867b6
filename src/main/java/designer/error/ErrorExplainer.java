/*
 * Turns a SQLException into a message for the user. explain recognises four cases and returns a
 * fixed Polish text for each. getErrorMessage falls back to the exception's trimmed message, or to
 * a fixed text when there is none.
 */
package designer.error;

import java.sql.SQLException;

import torn.bo.SQLProcessingAbortedException;
import torn.bo.util.BOUtils;

public class ErrorExplainer {

	public ErrorExplainer() {
	}

	public static String getErrorMessage(SQLException e) {
		String message = explain(e);
		if(message != null)
			return message;
		message = e.getMessage();
		// null means explain has no friendly text for this error.
		return message == null ? "JBDC error" : message.trim();
	}

	/**
	 * @param error
	 * @return	a more user friendly error message or null if no friendly explanation exists
	 */
	public static String explain(SQLException error) {
		// Checks run in order and the first match wins: user abort, cache consistency, lost
		// connection, then error code 2800.
		if(error instanceof SQLProcessingAbortedException)
			return "Pzetwarzanie SQL przerwane przez użytkownika";
		if(BOUtils.isCacheConsistencyProblem(error))
			return "Problem spójności pamięci podręcznej";
		if(BOUtils.isConnectionLost(error))
			return "Brak połączenia zbazą danych";
		if(error.getErrorCode() == 2800)
			return "Przekroczenie czasu oczekiwania podczas operacji komunikacji z bazą danych";
		return null;
	}
}
