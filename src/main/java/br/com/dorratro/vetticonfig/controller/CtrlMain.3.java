package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class CtrlMain implements Initializable {
    @FXML public TabPane tabPaneMain;
    @FXML public Tab tabAlarm;
    @FXML public Tab tabSuperv;
    @FXML public Tab tabPartitions;
    @FXML public Tab tabUser;
    @FXML public Tab tabLog;
    @FXML public SplitPane splitPaneDebug;
    @FXML public Button btnWrite;
    @FXML public Label labelNewVersionAvailable;
    @FXML public Tab tabAdvanced;
    @FXML public AnchorPane anchorPaneHeader;
    @FXML public ImageView imageViewFtp;
    @FXML public TextArea textAreaDebug;
    @FXML public RadioButton radioButtonAdvLoggerLocal;
    @FXML public Label labelAdvEthernetDebugPort;
    @FXML public TextField textFieldAdvEthernetDebugPort;
    @FXML public Label labelAdvWifiDebugPort;
    @FXML public TextField textFieldAdvWifiDebugPort;
    @FXML public RadioButton radioButtonAdvLoggerRemote;
    @FXML public Label labelAdvLoggerUrl;
    @FXML public TextField textFieldAdvLoggerUrl;
    @FXML public Label labelAdvLoggerPortEthernet;
    @FXML public Label labelAdvLoggerPortWifi;
    @FXML public Label labelAdvLoggerPortGprs;
    @FXML public TextField textFieldAdvLoggerPortEthernet;
    @FXML public TextField textFieldAdvLoggerPortWifi;
    @FXML public TextField textFieldAdvLoggerPortGprs;
    @FXML public Label labelAdvLoggerMaxDays;
    @FXML public TextField textFieldAdvLoggerMaxDays;
    @FXML private TextField textFieldAdvAtFirmware;
    @FXML public SplitPane splitPaneDev;
    @FXML public Label labelDevLabelBat;
    @FXML public Label labelDevLabelRssi;
    @FXML public Label labelDevStatMakeNewTx;
    @FXML public SplitPane splitPaneAutom;
    @FXML private Label lblAutomTempoPulso;
    @FXML private TextField editAutomTempoPulso;

    private ResourceBundle resourceBundle;
    private Timer timerObjCadRemoto = new Timer();

    Parent parentArmeProg;
    Parent parentUser;
    Parent parentAgenda;
    Parent parentLog;
    Parent parentAlarm;
    Parent parentSuperv;
    Parent parentPartitions;

    /**
     * Loads each tab's FXML with its own FXMLLoader, because one loader cannot load twice. Each
     * file has its own try block, so one failure leaves the other tabs loading.
     */
    private void createTabs() {
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabArmeProg.fxml"));
            // This view and the Agenda view are loaded and their controllers registered, but
            // neither is attached to a tab here.
            parentArmeProg = loader.load();
            Main.ctrlArmeProg = loader.getController();
            // Every tab controller starts disabled.
            Main.ctrlArmeProg.setDisableProperty(true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabUser.fxml"));
            parentUser = loader.load();
            Main.ctrlUser = loader.getController();
            Main.ctrlUser.setDisableProperty(true);
            tabUser.setText(resourceBundle.getString("usuarios"));
            tabUser.setContent(parentUser);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabAgenda.fxml"));
            parentAgenda = loader.load();
            Main.ctrlAgenda = loader.getController();
            Main.ctrlAgenda.setDisableProperty(true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabLog.fxml"));
            parentLog = loader.load();
            Main.ctrlLog = loader.getController();
            Main.ctrlLog.setDisableProperty(true);
            tabLog.setText(resourceBundle.getString("buffer"));
            tabLog.setContent(parentLog);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabAlarm.fxml"));
            parentAlarm = loader.load();
            Main.ctrlAlarm = loader.getController();
            Main.ctrlAlarm.setDisableProperty(true);
            tabAlarm.setContent(parentAlarm);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabSuperv.fxml"));
            parentSuperv = loader.load();
            Main.ctrlSuperv = loader.getController();
            Main.ctrlSuperv.setDisableProperty(true);
            tabSuperv.setContent(parentSuperv);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            FXMLLoader loader = new FXMLLoader();
            loader.setResources(ResourceBundle.getBundle("/br/com/dorratro/vetticonfig/res.strings",
                    new Locale.Builder().setLanguage(AppCfg.getLanguage()).setRegion(AppCfg.getCountry()).build()));
            loader.setLocation(getClass().getResource("/br/com/dorratro/vetticonfig/view/TabPartitions.fxml"));
            parentPartitions = loader.load();
            Main.ctrlPartitions = loader.getController();
            Main.ctrlPartitions.setDisableProperty(true);
            tabPartitions.setContent(parentPartitions);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Runs after all loads, so the advanced tab is never shown even when a load fails.
        tabPaneMain.getTabs().remove(tabAdvanced);
    }

    public void shownEvent() {
        // Must run first: the Main.ctrlUser, ctrlAgenda and ctrlLog references used for the split
        // panes below are only assigned in createTabs.
        createTabs();
        AppCfg.showDebugString("------- - ***** DorratroConfig iniciado\r\n\r\n");

        if (Func.Companion.isMac())
            textAreaDebug.setFont(Font.font("Monaco", FontWeight.NORMAL, 12));
        else
            textAreaDebug.setFont(Font.font("Consolas", FontWeight.NORMAL, 13));

        // The stored divider positions are restored here, after the views exist.
        Double temp = AppCfg.getMainSplitPaneDebugPosAsDouble();
        splitPaneDebug.setDividerPositions(temp);
        temp = AppCfg.getMainSplitPaneDevPosAsDouble();
        splitPaneDev.setDividerPositions(temp);
        temp = AppCfg.getMainSplitPaneAutomPosAsDouble();
        splitPaneAutom.setDividerPositions(temp);

        temp = AppCfg.getUserSplitPanePosAsDouble();
        Main.ctrlUser.splitPaneUser.setDividerPositions(temp);
        temp = AppCfg.getAgendaSplitPanePosAsDouble();
        Main.ctrlAgenda.splitPaneAgenda.setDividerPositions(temp);
        temp = AppCfg.getLogSplitPanePosAsDouble();
        Main.ctrlLog.splitPaneLog.setDividerPositions(temp);

        textFieldAdvAtFirmware.setText(AppCfg.getFirmwareFileName());

        if (AppCfg.isTcpAutoStart()) Main.stageTcpDialog.show();

        anchorPaneHeader.requestFocus();

        long now = Func.Companion.currentTimestamp();
        long ftpTimestamp = AppCfg.getFtpTimestamp();
        long delta;
        // A stored FTP timestamp later than now counts as a full 24*3600 = 86400 interval, so the
        // version check still runs.
        if (ftpTimestamp > now) delta = 24*3600;
        else delta = now - ftpTimestamp;
        // The check runs when at least 86400 units have passed since the stored timestamp, e.g.
        // now 200000 and stored 100000 gives 100000, so it runs.
        if (delta >= 24*3600) Main.ctrlFtp.lookForNewVersion(false);
    }

    public void closeEvent() {
        // The timer is cancelled before the end flag is set and before the wait, so none of its
        // tasks start during shutdown.
        timerObjCadRemoto.cancel();
        AppCfg.setEndOfApp(true);
        // Spins on the calling thread until both communication threads have ended, so the window
        // stays unresponsive until then. The end flag is set just before this loop, and the
        // properties are written only after it exits.
        while (Main.udpCom.isAlive() || Main.tcpCom.isAlive())
            ;
        AppCfg.showDebugString("------- - ***** DorratroConfig encerrado\r\n\r\n");
        AppCfg.writeProperties();
    }

    public void resizeEvent() {
    }

    void showLabelDeviceMakeNewTx(boolean visible) {
        labelDevStatMakeNewTx.setVisible(visible);
        // The 10-unit top and bottom padding applies only while the label is visible, so the
        // hidden label adds no extra vertical space.
        labelDevStatMakeNewTx.setPadding(new Insets(visible ? 10 : 0, 0, visible ? 10 : 0, 0));
        labelDevLabelBat.setText(resourceBundle.getString(visible ? "bateria_asterisco" : "bateria"));
        labelDevLabelBat.setTextFill(visible ? Color.web("#0076BB") : Color.BLACK);
        // A null family with the current size changes only the weight.
        labelDevLabelBat.setFont(Font.font(null, visible ? FontWeight.BOLD: FontWeight.NORMAL, labelDevLabelBat.getFont().getSize()));
        labelDevLabelRssi.setText(resourceBundle.getString(visible ? "rssi_asterisco" : "rssi"));
        labelDevLabelRssi.setTextFill(visible ? Color.web("#0076BB") : Color.BLACK);
        labelDevLabelRssi.setFont(Font.font(null, visible ? FontWeight.BOLD : FontWeight.NORMAL, labelDevLabelRssi.getFont().getSize()));
    }

    public void updateFtpVisualComponents() {
        boolean asNewVersion = false;
        int ga28version = Func.Companion.getFullVersion();
        int ftpVersion = AppCfg.getFtpVersion();
        // A stored version of 0 or below means none is known and never shows an update.
        if (ftpVersion > 0)
            if (ftpVersion > ga28version) asNewVersion = true;
        // Builds "version-update-blue.png" when a newer version exists, otherwise
        // "version-update-gray.png".
        String imagePath = "version-update-";
        if (asNewVersion) imagePath += "blue";
        else imagePath += "gray";
        imagePath += ".png";
        imageViewFtp.setImage(Func.Companion.getImage(imagePath));
        labelNewVersionAvailable.setVisible(asNewVersion);
    }

    private void handleRadioButtonLoggerClick() {
        // Each field group is enabled only while its own radio button is selected. If neither is
        // selected, both groups are disabled.
        boolean disable = !radioButtonAdvLoggerLocal.isSelected();
        labelAdvEthernetDebugPort.setDisable(disable);
        textFieldAdvEthernetDebugPort.setDisable(disable);
        labelAdvWifiDebugPort.setDisable(disable);
        textFieldAdvWifiDebugPort.setDisable(disable);
        disable = !radioButtonAdvLoggerRemote.isSelected();
        labelAdvLoggerUrl.setDisable(disable);
        textFieldAdvLoggerUrl.setDisable(disable);
        labelAdvLoggerPortEthernet.setDisable(disable);
        textFieldAdvLoggerPortEthernet.setDisable(disable);
        labelAdvLoggerPortWifi.setDisable(disable);
        textFieldAdvLoggerPortWifi.setDisable(disable);
        labelAdvLoggerPortGprs.setDisable(disable);
        textFieldAdvLoggerPortGprs.setDisable(disable);
        labelAdvLoggerMaxDays.setDisable(disable);
        textFieldAdvLoggerMaxDays.setDisable(disable);
    }

    public void buttonWriteDisable(TabPaneIdx selectedTabItem, Boolean disable) {
        // The selected index is used as an index into TabPaneIdx entries, so their order must
        // match the tabs as they currently stand in tabPaneMain. With no selection the index is
        // -1.
        TabPaneIdx currentSelectedTabPaneIdx = TabPaneIdx.getEntries().get(tabPaneMain.getSelectionModel().getSelectedIndex());
        // The write button changes only when the caller's tab is the one currently selected. Calls
        // for any other tab are ignored.
        if (currentSelectedTabPaneIdx == selectedTabItem)
            btnWrite.setDisable(disable);
    }

    private void updateLblAutomTempoPulso() {
        int numPulses = AppCfg.checkAutomTempoPulso(editAutomTempoPulso.getText());
        // Zero from the check clears the label.
        if (numPulses == 0) lblAutomTempoPulso.setText("");
        else {
            // Values of 60000 or more carry a millisecond count offset by 60000, e.g. 60250 shows
            // "(250 ms)". Smaller non-zero values are shown as seconds.
            if (numPulses >= 60000) lblAutomTempoPulso.setText(String.format("(%d ms)", numPulses - 60000));
            else {
                // Only exactly 1 takes the singular word.
                if (numPulses == 1) lblAutomTempoPulso.setText(resourceBundle.getString("segundo"));
                else lblAutomTempoPulso.setText(resourceBundle.getString("segundos"));
            }
        }
    }

}
