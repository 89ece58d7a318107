/* Stand-in for org.mkui's CPWindow, which can't be had here: a JavaFX Stage with the menu bar on top,
   the content in the middle and the status bar at the bottom */
package org.mkui.window;

import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import org.mkui.component.CPComponent;

public class CPWindow {
    private final Stage window;
    private final BorderPane root = new BorderPane();
    private CPComponent content;

    public CPWindow() {
        this(new Stage());
    }

    public CPWindow(Stage window) {
        this.window = window;
        window.setScene(new Scene(root, 800, 600));
    }

    public Stage getWindow() {
        return window;
    }

    public void setMenuBar(CPComponent menuBar) {
        root.setTop(menuBar.getNativeComponent());
    }

    public void setStatusBar(CPComponent statusBar) {
        root.setBottom(statusBar.getNativeComponent());
    }

    /* The window shows itself once it has content */
    public void setContent(CPComponent content) {
        this.content = content;
        root.setCenter(content.getNativeComponent());
        if (!window.isShowing()) {
            window.show();
        }
    }

    public CPComponent getContent() {
        return content;
    }

    public void dispose() {
        window.close();
    }
}
