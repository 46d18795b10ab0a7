/**
 * Declares the program's module: the libraries it reads, its one exported package, and the
 * controller package opened to FXML and javafx.base for reflection.
 */
module br.com.dorratro.vetticonfig {
    requires kotlin.stdlib;
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.swing;
    requires org.controlsfx.controls;
    requires org.apache.commons.net;
    requires org.apache.commons.lang3;
    requires org.apache.commons.io;
    requires static org.jetbrains.annotations;
    requires java.desktop;
    requires java.xml;

    exports br.com.dorratro.vetticonfig;
    opens br.com.dorratro.vetticonfig.controller to javafx.fxml, javafx.base;
}
