package com.daltevex.application.document;

import com.daltevex.application.properties.DocumentBasedApplicationProperties;
import com.daltevex.application.status.CPStatusBar;
import org.mkui.component.CPComponent;
import org.mkui.component.menu.CPMenu;
import org.mkui.component.menu.CPMenuBar;
import org.mkui.window.CPWindow;

/* Shows a document in a window, and adds its own items to the window's menus and status bar */
public interface View<D extends Document> {
    /**
     * May be null, as for a TextView made without a document, which shows empty text.
     */
    D getDocument();

    /**
     * May be null too; the tests build views without properties.
     */
    DocumentBasedApplicationProperties getProperties();

    CPComponent getNativeComponent();

    void close();

    void customizeWindow(CPWindow window);

    void customizeFileOpen(CPMenu fileMenu);

    void customizeFileSave(CPMenu fileMenu);

    void customizeMenuBar(CPMenuBar menuBar);

    void customizeStatusBar(CPStatusBar statusBar);
}
