/*
 * Runs the remote-connection dialog. Each time the dialog is shown, shownEvent loads the fields
 * from AppCfg, rebuilds the network-interface combo with an automatic entry first, and may start a
 * connection by itself. actionBtnConnect saves the edits back to AppCfg, locks the controls and
 * calls Main.tcpCom.connect with a zero-based interface index, or -1 for automatic. updateStatus
 * takes an Action and either closes the dialog and switches the main window's buttons to
 * disconnect, or unlocks the dialog and shows the message in red.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.util.AppCfg;

import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.stage.Screen;

public class CtrlTcpDialog implements Initializable {

    private ResourceBundle bundle;

    @FXML private Label lblMac;
    @FXML private Label lblAccount;
    @FXML private Label lblUrl;
    @FXML private Label lblPort;
    @FXML private Label lblPsw;
    @FXML private TextField editMac;
    @FXML private TextField editAccount;
    @FXML private TextField editUrl;
    @FXML private TextField editPort;
    @FXML private TextField editPsw;
    @FXML private ComboBox<String> comboBoxNetworkInterface;
    @FXML private Label lblStatus;

    @FXML private Button btnCancel;
    @FXML private Button btnConnect;

    /**
     * Becomes true once the first showing has centred the stage, so later showings leave the
     * window where it is.
     */
    private boolean flagFirstTime;
    /**
     * Holds display names in combo order, shifted by one: list entry i is combo entry i+1, because
     * combo entry 0 is the automatic choice.
     */
    private final ArrayList<String> networkInterfaceNameList = new ArrayList<>();



    // ********************************************* JAVAFX FUNCTIONS *******************************************************


    @Override public void initialize (URL location, ResourceBundle resources)
    {
        bundle = resources;
    }



    public void shownEvent()
    {
        int networkInterfaceCount;
        int indSelected;

        Main.stageTcpDialog.setTitle(bundle.getString("conexao_remota"));

        if (flagFirstTime)
        {
        }
        else
        {
            // Centraliza o stage na primeira vez
            Rectangle2D rectangle2D = Screen.getPrimary().getVisualBounds();
            // Centres within the primary screen's visual bounds; for example, bounds 1920 wide and
            // a stage 600 wide give x = 660.
            Main.stageTcpDialog.setX((rectangle2D.getWidth() - Main.stageTcpDialog.getWidth()) / 2);
            Main.stageTcpDialog.setY((rectangle2D.getHeight() - Main.stageTcpDialog.getHeight()) / 2);
            flagFirstTime = true;
        }

        editMac.setText(AppCfg.getRemoteMacAsString());
        editAccount.setText(AppCfg.getRemoteAccountAsString());
        editUrl.setText(AppCfg.getRemoteUrl());
        editPort.setText(AppCfg.getRemotePortAsString());
        editPsw.setText(AppCfg.getCentralPsw());

        networkInterfaceNameList.clear();
        comboBoxNetworkInterface.getItems().clear();
        comboBoxNetworkInterface.getItems().add(bundle.getString("tcp.automatic"));
        networkInterfaceCount = Main.tcpCom.networkInterfaceCount();
        for (int i = 0; i < networkInterfaceCount; i++)
        {
            String itemText = String.format("%d - %s (%s) - %s", i + 1, Main.tcpCom.networkInterfaceDisplayName(i), Main.tcpCom.networkInterfaceName(i), Main.tcpCom.networkInterfaceAddr(i));
            comboBoxNetworkInterface.getItems().add(itemText);
            // Stores the display name, which is the value saved to AppCfg on connect and looked up
            // again when the dialog is next shown.
            networkInterfaceNameList.add(Main.tcpCom.networkInterfaceDisplayName(i));
        }

        String tcpNetworkInterface = AppCfg.getTcpNetworkInterface();
        if (Objects.equals(tcpNetworkInterface, "Automatic"))
        {
            // Nao precisa inicializar outra interface
            indSelected = 0;
        }
        else {
            // A saved name that is no longer present gives -1, which the increment turns into 0,
            // the automatic entry; a name at list position 2 selects combo entry 3.
            indSelected = networkInterfaceNameList.indexOf(tcpNetworkInterface);
            indSelected++;
        }
        comboBoxNetworkInterface.getSelectionModel().select(indSelected);

        lblStatus.setText("");
        lblStatus.setTextFill(Color.BLACK);
        enableVisualComponents(true);

        // Auto start connection ?
        if (AppCfg.isTcpAutoStart())
        {
            // Connects with the values just loaded, then clears the flag so later showings wait
            // for the user.
            actionBtnConnect();
            AppCfg.setTcpAutoStart(false);
        }
    }



    private void enableVisualComponents (boolean flag)
    {
        lblMac.setDisable(!flag);
        lblAccount.setDisable(!flag);
        lblUrl.setDisable(!flag);
        lblPort.setDisable(!flag);
        lblPsw.setDisable(!flag);
        editMac.setDisable(!flag);
        editAccount.setDisable(!flag);
        editUrl.setDisable(!flag);
        editPort.setDisable(!flag);
        editPsw.setDisable(!flag);
        comboBoxNetworkInterface.setDisable(!flag);
        btnCancel.setDisable(!flag);
        btnConnect.setDisable(!flag);
    }



    public void updateStatus (String strError, Action action)
    {
        lblStatus.setText(strError);

        switch (action)
        {
            case CONNECTED:
                // The dialog's controls stay disabled after a successful connection; shownEvent
                // re-enables them the next time the dialog is shown.
                Main.ctrlMain.btnLocal.setText(bundle.getString("conexao_local"));
                Main.ctrlMain.btnRemote.setText(bundle.getString("desconectar"));
                Main.ctrlMain.btnLocal.setDisable(true);
                Main.ctrlMain.btnRemote.setDisable(false);
                Main.ctrlMain.enableAllComponents();
                Main.stageTcpDialog.close();
                break;

            // Both main-window buttons are enabled again, and the dialog's controls are unlocked
            // so the user can edit the fields and retry.
            case FAILED:
                Main.ctrlMain.btnLocal.setText(bundle.getString("conexao_local"));
                Main.ctrlMain.btnRemote.setText(bundle.getString("conexao_remota"));
                Main.ctrlMain.btnLocal.setDisable(false);
                Main.ctrlMain.btnRemote.setDisable(false);
                enableVisualComponents(true);
                lblStatus.setTextFill(Color.RED);
                break;
        }
    }



    /**
     * Closes without saving the edits; the fields are reloaded from AppCfg the next time the
     * dialog is shown.
     */
    @FXML void actionBtnCancel()
    {
        Main.stageTcpDialog.close();
    }



    @FXML void actionBtnConnect()
    {
        // The typed values are saved before the attempt and are kept even if the connection fails.
        AppCfg.setRemoteMac(editMac.getText());
        AppCfg.setRemoteAccount(editAccount.getText());
        AppCfg.setRemoteUrl(editUrl.getText());
        AppCfg.setRemotePort(editPort.getText());
        AppCfg.setCentralPsw(editPsw.getText());
        lblStatus.setText(bundle.getString("conectando"));
        lblStatus.setTextFill(Color.BLACK);
        enableVisualComponents(false);

        int index = comboBoxNetworkInterface.getSelectionModel().getSelectedIndex();
        // Maps the combo index to a list index: entry 0 (automatic) gives -1, and entry 3 gives 2.
        // With no selection, getSelectedIndex returns -1, which is also treated as automatic.
        if (index >= 0) index--;
        if (index == -1)
        {
            AppCfg.setTcpNetworkInterface("Automatic");
        } else AppCfg.setTcpNetworkInterface(networkInterfaceNameList.get(index));
        Main.tcpCom.connect(index);
    }



    /**
     * Outcome passed to updateStatus; it picks which main-window button state to set and whether
     * the dialog closes.
     */
    public enum Action {
        CONNECTED,
        FAILED
    }
}
