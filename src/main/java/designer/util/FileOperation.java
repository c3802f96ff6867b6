/*
 * Shows a modal AWT file dialog and hands a buffered stream on the chosen file to a callback,
 * returning the callback's result. Load and save keep separate static last directories, shared by
 * all callers, so each dialog reopens where the previous successful choice of the same kind was
 * made. A null return means the dialog was cancelled, an IOException was reported in an error
 * message, or the callback itself returned null. The stream is always closed before returning, and
 * errors from that close are ignored.
 */
package designer.util;

import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;

import torn.gui.GUIUtils;

public class FileOperation {
	private static String lastLoadDirectory = null;
	private static String lastSaveDirectory = null;
	
	public static interface LoadFileOperation {
		Object perform(InputStream is, String name) throws IOException;
	}
	
	public static Object performFileOperation(JFrame parent, LoadFileOperation operation) {
		// A null filter leaves the dialog unfiltered.
		return performFileOperation(parent, operation, null);
	}
	
	public static Object performFileOperation(JFrame parent, LoadFileOperation operation, FilenameFilter fnf) {
		FileDialog fileDialog = new FileDialog(parent);
		fileDialog.setTitle("Wybierz plik do odczytu");
		fileDialog.setMode(FileDialog.LOAD);
		if (lastLoadDirectory != null) {
			fileDialog.setDirectory(lastLoadDirectory);
		}
		if (fnf != null) {
			fileDialog.setFilenameFilter(fnf);
		}
		// FileDialog is modal, so this blocks until the user picks a file or cancels.
		fileDialog.show();
		GUIUtils.centerOnScreen(fileDialog);
		
		String selectedFile = fileDialog.getFile();
		if (selectedFile == null) {
			return null;
		}
		
		// The directory is remembered only after a file was chosen; cancelling keeps the previous
		// one.
		lastLoadDirectory = fileDialog.getDirectory();
		String path = fileDialog.getDirectory() + "/" + selectedFile;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(path), 8 * 1024);
			// The callback receives the bare file name, not the full path, plus an 8 KB buffered
			// stream.
			return operation.perform(is, selectedFile);
		}
		catch (IOException e) {
			Messages.showErrorMessage(parent, "B\u0142\u0105d odczytu pliku " + path + " : " + e.getMessage());
			return null;
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {}
			}
		}
	}
	
	public static interface SaveFileOperation {
		Object perform(OutputStream os, String name) throws IOException;
	}
	
	public static Object performFileOperation(JFrame parent, SaveFileOperation operation) {
		// Save without a filter and without a suggested file name.
		return performFileOperation(parent, null, null, operation);
	}
	
	public static Object performFileOperation(JFrame parent, FilenameFilter fnf, String fileName, SaveFileOperation operation) {
		FileDialog fileDialog = new FileDialog(parent);
		fileDialog.setTitle("Wybierz plik do zapisania");
		fileDialog.setMode(FileDialog.SAVE);
		// Pre-fills the dialog with a suggested file name when one is given.
		if (fileName != null) {
			fileDialog.setFile(fileName);
		}
		if (lastSaveDirectory != null) {
			fileDialog.setDirectory(lastSaveDirectory);
		}
		if (fnf != null) {
			fileDialog.setFilenameFilter(fnf);
		}
		fileDialog.show();
		GUIUtils.centerOnScreen(fileDialog);
		
		String selectedFile = fileDialog.getFile();
		if (selectedFile == null) {
			return null;
		}
		
		lastSaveDirectory = fileDialog.getDirectory();
		String path = fileDialog.getDirectory() + "/" + selectedFile;
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(path), 8 * 1024);
			Object result = operation.perform(os, selectedFile);
			// Closed here, so a failure of the final flush is reported like any other write error.
			os.close();
			return result;
		}
		catch (IOException e) {
			Messages.showErrorMessage(parent, "B\u0142\u0105d zapisu pliku " + path + " : " + e.getMessage());
			return null;
		}
		finally {
			// After a successful write this repeats the close already done in the try block. After
			// a failure it releases the file; errors are ignored either way.
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {}
			}
		}
	}
}
