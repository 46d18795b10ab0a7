/*
 * Drives the window that lists centrals found on the local network and connects to one of them.
 * Showing the window fills the interface choice from Main.udpCom and starts a UdpCom search, and
 * UdpCom updates the progress bar and re-enables controls through setProgressBar and
 * udpSocketClosed on the FX thread. Connecting stores the password, queues an ID command in Comm,
 * fills the main window and hands the address to UdpCom.connect. Combo item 0 stands for automatic
 * interface choice, so each combo index is one above UdpCom's interface index.
 */
package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.application.UdpCom;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.CentralId;

import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class CtrlCentralList implements Initializable {

    @FXML
    public ListView<String> listViewCentral;
    @FXML
    private PasswordField editPsw;
    @FXML
    private Button buttonConnect;
    @FXML
    private Button buttonSearchAgain;
    @FXML
    private Button buttonClearList;
    @FXML
    private ComboBox<String> comboBoxNetworkInterface;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private Label labelStatusBar;
    /**
     * Display names of the interfaces in combo order, without the Automatic entry; used to save
     * and restore the chosen interface by name.
     */
    private final ArrayList<String> networkInterfaceNameList = new ArrayList<>();
    private ResourceBundle bundle;

    public void initialize(URL url, ResourceBundle resourceBundle) {
        this.bundle= resourceBundle;
        labelStatusBar.setText(bundle.getString("nenhuma_central_encontrada"));
        buttonConnect.setDisable(true);
        // A primary double-click connects to the selected central, and Enter in the password field
        // does the same.
        listViewCentral.setOnMouseClicked(mouseEvent -> {
            if (mouseEvent.getButton() == MouseButton.PRIMARY &&
                    mouseEvent.getClickCount() == 2) {
                actionBtnConnect();
            } else {
                listViewClickEvent();
            }
        });
        editPsw.setOnKeyPressed(keyEvent -> {
            if(keyEvent.getCode() == KeyCode.ENTER) {
                actionBtnConnect();
            }
        });
    }

    /**
     * Rebuilt on every show from the UDP thread's interface lists. A saved name that is not found
     * gives indexOf -1, so the selection falls back to 0, Automatic. Ends by starting a new
     * search.
     */
    public void shownEvent() {
        Main.stageCentralList.setTitle(bundle.getString("centrais_encontradas_na_rede"));
        editPsw.setText(AppCfg.getCentralPsw());
        networkInterfaceNameList.clear();
        comboBoxNetworkInterface.getItems().clear();
        comboBoxNetworkInterface.getItems().add(bundle.getString("tcp.automatic"));
        int interfaceCount = Main.udpCom.networkInterfaceCount();
        for(int i=0;i<interfaceCount;i++) {
            String itemText = String.format("%d - %s (%s) - %s",i+1,Main.udpCom.networkInterfaceDisplayName(i),Main.udpCom.networkInterfaceName(i),Main.udpCom.networkInterfaceAddr(i));
            comboBoxNetworkInterface.getItems().add(itemText);
            networkInterfaceNameList.add(Main.udpCom.networkInterfaceDisplayName(i));
        }
        String nifName = AppCfg.getUdpNetworkInterface();
        int selectIdx;
        if(Objects.equals(nifName, "Automatic")) {
            selectIdx = 0;
        } else {
            selectIdx = networkInterfaceNameList.indexOf(nifName)+1; // +1 because of "Automatic" item
        }
        comboBoxNetworkInterface.getSelectionModel().select(selectIdx);
        actionButtonSearchAgain();
    }

    /**
     * Stops a running search when the window closes, so the worker does not keep probing.
     */
    public void closeEvent() {
        if (UdpCom.isSearchingForCentral()) {
            UdpCom.stopSearchForCentral();
        }
    }

    private void listViewClickEvent() {

    }

    @FXML
    void actionButtonCancel() {
        // Cancel first stops a running search; only when no search is running does it restore the
        // main window's connect buttons and close.
        if (UdpCom.isSearchingForCentral()) {
            UdpCom.stopSearchForCentral();
            listViewCentral.requestFocus();
        } else {
            Main.ctrlMain.btnLocal.setText(bundle.getString("conexao_local"));
            Main.ctrlMain.btnRemote.setText(bundle.getString("conexao_remota"));
            Main.ctrlMain.btnLocal.setDisable(false);
            Main.ctrlMain.btnRemote.setDisable(false);
            Main.stageCentralList.close();
        }
    }

    @FXML
    void actionButtonSearchAgain() {
        // The status shows the count of centrals already listed, because the list is kept across
        // searches. The search, clear and interface controls stay disabled until udpSocketClosed
        // re-enables them when the worker closes its socket.
        int numberOfCentrals = listViewCentral.getItems().size();
        if(numberOfCentrals == 0) {
            labelStatusBar.setText(bundle.getString("nenhuma_central_encontrada"));
        } else {
            if(numberOfCentrals == 1) {
                labelStatusBar.setText(bundle.getString("uma_central_encontrada"));
            } else {
                labelStatusBar.setText(bundle.getString("numero_de_centrais_encontradas")+" "+numberOfCentrals);
            }
        }
        labelStatusBar.setTextFill(Color.BLACK);
        labelStatusBar.setFont(Font.font(null, FontWeight.NORMAL, 12));
        buttonSearchAgain.setDisable(true);
        buttonClearList.setDisable(true);
        comboBoxNetworkInterface.setDisable(true);
        listViewCentral.requestFocus();
        UdpCom.startSearchForCentral(getInterfaceIndex());
    }

    @FXML
    void actionButtonClearList() {
        // Clearing also disables Connect, since nothing is left to select.
        progressBar.setProgress(0);
        buttonConnect.setDisable(true);
        listViewCentral.getItems().clear();
        labelStatusBar.setText(bundle.getString("nenhuma_central_encontrada"));
        labelStatusBar.setTextFill(Color.BLACK);
        labelStatusBar.setFont(Font.font(null, FontWeight.NORMAL, 12));
    }

    /**
     * Maps the combo choice to a UdpCom interface index and saves it: combo 0 gives -1 (Automatic)
     * and combo 2 gives 1. With no selection, -1 stays -1 and is also saved as Automatic.
     */
    private int getInterfaceIndex () {
        int selectIdx = comboBoxNetworkInterface.getSelectionModel().getSelectedIndex();
        if(selectIdx >= 0) {
            selectIdx--;        // Item 0 is "Automatic"
        }
        if(selectIdx == -1) {
            AppCfg.setUdpNetworkInterface("Automatic");
        } else {
            AppCfg.setUdpNetworkInterface(networkInterfaceNameList.get(selectIdx));
        }
        return selectIdx;
    }

    /**
     * While connected, the text is ignored and INFO and BDS commands are queued instead.
     * Otherwise, a non-empty text not already listed is added; an empty text only refreshes the
     * status, and a duplicate changes nothing.
     */
    public void addCentral(String centralText) {
        boolean flagDuplicate = false;
        if(UdpCom.isConnected()) {
            Comm.cmd(Comm.Action.TX,"INFO",Comm.timeout());
            Comm.cmd(Comm.Action.TX,"BDS",Comm.timeout());
        } else {
            if (!centralText.isEmpty()) {
                for (int i=0;i<listViewCentral.getItems().size();i++) {
                    if (centralText.equals(listViewCentral.getItems().get(i))) {
                        flagDuplicate = true;
                    }
                }
            }
            if (!flagDuplicate) {
                if (!centralText.isEmpty()) {
                    listViewCentral.getItems().add(centralText);
                }
                int numberOfCentrals = listViewCentral.getItems().size();
                if(numberOfCentrals == 0) {
                    labelStatusBar.setText(bundle.getString("nenhuma_central_encontrada"));
                    labelStatusBar.setTextFill(Color.BLACK);
                    labelStatusBar.setFont(Font.font(null, FontWeight.NORMAL, 12));
                    buttonConnect.setDisable(true);
                } else {
                    // Selects the first entry when nothing is selected, so Connect has a target.
                    if (listViewCentral.getSelectionModel().getSelectedIndex() == -1) {
                        listViewCentral.getSelectionModel().select(0);
                    }
                    listViewCentral.requestFocus();
                    if(numberOfCentrals == 1) {
                        labelStatusBar.setText(bundle.getString("uma_central_encontrada"));
                    } else {
                        labelStatusBar.setText(bundle.getString("numero_de_centrais_encontradas")+" "+numberOfCentrals);
                    }
                    labelStatusBar.setTextFill(Color.BLACK);
                    labelStatusBar.setFont(Font.font(null, FontWeight.NORMAL, 12));
                    buttonConnect.setDisable(false);
                }
            }
        }
    }

    @FXML
    void actionBtnConnect() {
        if(listViewCentral.getSelectionModel().getSelectedIndex() == -1) {
            buttonConnect.setDisable(true);
        } else {
            CentralId contents = Comm.extractCentralId(listViewCentral.getSelectionModel().getSelectedItem());
            if (contents.success) {
                String psw = editPsw.getText();
                if(psw.length() == 4) {
                    AppCfg.setCentralPsw(psw);
                    Comm.cmd(Comm.Action.TX, "ID",AppCfg.getTimeoutUdpAsInteger());
                    Main.ctrlMain.labelMac.setText(bundle.getString("mac") + contents.strMac);
                    Main.ctrlMain.labelIp.setText(bundle.getString("ip") + contents.strAddr);
                    Main.ctrlMain.labelModVer.setText(contents.strModVer);
                    Main.ctrlMain.labelName.setText(contents.strName);
                    Comm.setModelVer(contents.strMod,contents.strVer);
                    Main.ctrlMain.enableAllComponents();
                    Main.ctrlMain.btnLocal.setText(bundle.getString("desconectar"));
                    Main.ctrlMain.btnLocal.setDisable(false);
                    Main.ctrlMain.btnRemote.setDisable(true);
                    UdpCom.connect(contents.strAddr,getInterfaceIndex());
                    Main.stageCentralList.close();
                } else {
                    // A wrong-length password is reported in bold red text, and nothing is sent.
                    labelStatusBar.setText(bundle.getString("a_senha_da_central_deve_ter_4_digitos"));
                    labelStatusBar.setTextFill(Color.RED);
                    labelStatusBar.setFont(Font.font(null, FontWeight.BOLD, 14));
                }
            }
        }
    }

    /**
     * Runs on the FX thread after the UDP worker closes its socket, at the end of a search or a
     * connection.
     */
    public void udpSocketClosed() {
        buttonSearchAgain.setDisable(false);
        buttonClearList.setDisable(false);
        comboBoxNetworkInterface.setDisable(false);
    }

    /**
     * While searching, the remaining probe count maps to progress: 10 gives 0, 3 gives 0.7 and 0
     * gives a full bar.
     */
    public void setProgressBar(boolean isSearching, int cntValue) {
        if (!isSearching) {
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress((10-cntValue)/10.0);
        }
    }

}
