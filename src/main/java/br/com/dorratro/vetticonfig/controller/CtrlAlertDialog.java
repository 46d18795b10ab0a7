/*
 * Controls the alert window Main.stageAlertDialog. updateText sets the header, content, icon and
 * which buttons show, and the OK and Cancel handlers record the choice in returnCode and close the
 * window, so getReturnCode can report it.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.util.Func;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Screen;

public class CtrlAlertDialog implements Initializable {

    @FXML
    private Label lblHeader;
    @FXML
    private Label lblContent;
    @FXML
    private Button btnOk;
    @FXML
    private Button btnCancel;
    @FXML
    private ImageView imgIcon;
    /**
     * False until the first show; after that the window keeps its position.
     */
    private boolean flagFirstTime;
    public ReturnCode returnCode = ReturnCode.UNKNOW;

    public enum ReturnCode{UNKNOW,OK,CANCEL}
    public enum Img{CONFIRMATION,WARNING,ERROR,INFO}

    public void initialize(URL url, ResourceBundle resourceBundle) {
        lblHeader.setText("");
        lblContent.setText("");
    }

    /**
     * Centres the window on the primary screen's visible area the first time only; a 1920-wide
     * area and a 400-wide window give x = 760. The result resets to CANCEL on every show, so
     * closing the window without pressing a button reads as cancel.
     */
    public void shownEvent() {
        if (!flagFirstTime) {
            Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
            Main.stageAlertDialog.setX((screenBounds.getWidth() - Main.stageAlertDialog.getWidth()) / 2);
            Main.stageAlertDialog.setY((screenBounds.getHeight() - Main.stageAlertDialog.getHeight()) / 2);
            flagFirstTime = true;
        }
        returnCode = ReturnCode.CANCEL;
    }

    ReturnCode getReturnCode () {
        return returnCode;
    }

    public void updateText (String strHeader, String strContent, Img img, boolean isBtnOkVisible, boolean isBtnCancelVisible) {
        lblHeader.setText(strHeader);
        lblContent.setText(strContent);
        String iconFileName;
        switch (img) {
            case CONFIRMATION -> iconFileName = "confirmationIcon.png";
            case WARNING -> iconFileName = "warningIcon.png";
            case INFO -> iconFileName = "infoIcon.png";
            case ERROR -> iconFileName = "errorIcon.png";
            default -> iconFileName = "errorIcon.png";
        }
        imgIcon.setImage(Func.Companion.getImage(iconFileName));
        // With both buttons shown, OK sits 120 px from the right edge and Cancel takes the
        // rightmost slot; a single button takes the rightmost slot. With both false, the buttons
        // keep their previous visibility.
        if(isBtnOkVisible && isBtnCancelVisible) {
            btnOk.setVisible(true);
            btnCancel.setVisible(true);
            AnchorPane.setRightAnchor(btnOk,120.0);
            AnchorPane.setRightAnchor(btnCancel,10.0);
        } else {
            if(isBtnOkVisible) {
                btnOk.setVisible(true);
                btnCancel.setVisible(false);
                AnchorPane.setRightAnchor(btnOk,10.0);
            } else if(isBtnCancelVisible) {
                btnOk.setVisible(false);
                btnCancel.setVisible(true);
                AnchorPane.setRightAnchor(btnCancel,10.0);
            }
        }
    }

    @FXML
    void actionBtnCancel() {
        returnCode = ReturnCode.CANCEL;
        Main.stageAlertDialog.close();
    }

    @FXML
    void actionBtnOk() {
        returnCode = ReturnCode.OK;
        Main.stageAlertDialog.close();
    }

}
