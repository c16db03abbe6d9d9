/*
 * Lets the user pick a .png or .jpg file through JSR-75 file connections, using a List that is
 * rebuilt and shown for each directory. At "/", the entries are the file system roots. In any
 * other directory, "../" comes first, followed by subfolders and image files. Picking a folder
 * extends or shortens currentPath and rebuilds the list. Picking a file passes the full path to
 * SettingsScreen.loadBackgroundFile, while Cancel clears the background bytes and returns to that
 * screen. The list appears as soon as the object is built.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener {

    private SettingsScreen settingsScreen;
    private Display display;
    private List list;
    /**
     * Always begins and ends with "/", for example "/" or "/root1/photos/".
     */
    private String currentPath;
    private Image folderIcon;
    private Image fileIcon;
    private Command cancelCommand;
    private Command selectCommand;

    public FileBrowser(Display display, SettingsScreen settingsScreen) {
        this.currentPath = "/";
        this.cancelCommand = new Command("Отмена", Command.BACK, 0);
        this.selectCommand = new Command("Выбрать", Command.OK, 0);
        this.display = display;
        this.settingsScreen = settingsScreen;
        try {
            folderIcon = Image.createImage("/folder.png");
            // If either image is missing, the icon stays null and entries are added without an
            // icon.
            fileIcon = Image.createImage("/file.png");
        } catch (IOException ex) {
        }
        buildList();
    }

    private void buildList() {
        list = null;
        // A new List is built on every navigation, so the selection and entries never carry over
        // between directories.
        list = new List(currentPath, List.IMPLICIT);
        list.addCommand(cancelCommand);
        list.setSelectCommand(selectCommand);
        list.setCommandListener(this);

        Enumeration files = null;
        if (currentPath.equals("/")) {
            try {
                files = FileSystemRegistry.listRoots();
            } catch (Exception ex) {
            }
        } else {
            FileConnection fs = null;
            try {
                fs = (FileConnection) Connector.open("file://" + currentPath, Connector.READ);
                files = fs.list("*", true);
                fs.close();
                // Added only when opening and listing succeed; if they fail, the list is empty and
                // Cancel is the only way out.
                list.append("../", folderIcon);
            } catch (Exception ex) {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (Exception closeEx) {
                    }
                }
            }
        }
        if (files != null) {
            while (files.hasMoreElements()) {
                String currentFileName = "" + files.nextElement();
                if (currentFileName.endsWith("/")) {
                    String folderName = currentFileName.substring(0, currentFileName.length() - 1);
                    // Keeps only the last path segment: "root1/" becomes "root1", and lastIndexOf
                    // returns -1, so the whole name is kept and shown as "root1/".
                    folderName = folderName.substring(folderName.lastIndexOf('/') + 1);
                    list.append(folderName + '/', folderIcon);
                } else {
                    currentFileName = currentFileName.substring(currentFileName.lastIndexOf('/') + 1);
                    String lowerCase = currentFileName.toLowerCase();
                    // The extension check ignores case, so "IMG.JPG" is listed, while other files
                    // are left out.
                    if (lowerCase.endsWith(".png") || lowerCase.endsWith(".jpg")) {
                        list.append(currentFileName, fileIcon);
                    }
                }
            }
        }
        display.setCurrent(list);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            // Cancel discards any background already loaded, not just the current selection.
            ClockCanvas.backgroundBytes = null;
            display.setCurrent(settingsScreen);
            return;
        }
        if (command == selectCommand) {
            int selectedIndex = list.getSelectedIndex();
            if (selectedIndex == -1) {
                return;
            }
            // The upper-case copy is used only for comparisons; paths are built from the original
            // string.
            String fileName = list.getString(selectedIndex).toUpperCase();
            if (fileName.equals("../")) {
                // Removes the last segment: "/root1/photos/" becomes "/root1/photos", cut after
                // index 6 to "/root1/"; from "/root1/" the same steps give "/", which lists the
                // roots again.
                currentPath = currentPath.substring(0, currentPath.length() - 1);
                int last = currentPath.lastIndexOf('/') + 1;
                currentPath = currentPath.substring(0, last);
                buildList();
                return;
            }
            if (fileName.endsWith("/")) {
                // Entry names for folders keep their trailing "/", so currentPath still ends with
                // "/".
                currentPath += list.getString(selectedIndex);
                buildList();
                return;
            }
            String fullPath = currentPath + list.getString(selectedIndex);
            settingsScreen.loadBackgroundFile(fullPath);
        }
    }

}
