package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.RegStatus;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

public class CtrlMain implements Initializable {

    @FXML
    public TabPane tabPaneMain;                             // main ui tab panel
    @FXML
    public Tab tabAdvanced;                                 // advanced tab
    @FXML
    private Label lblP1;
    @FXML
    private Label lblP2;
    @FXML
    private Label lblP3;
    @FXML
    private Label lblP4;
    @FXML
    private Label lblP5;
    @FXML
    private Label lblP6;
    @FXML
    public CheckBox cbIpStaticPar;                          // use static ip (part)
    @FXML
    public Label lblIpAddrPar;                              // ip (part) (label)
    @FXML
    public Label lblIpMaskPar;                              // ip mask (part) (label)
    @FXML
    public Label lblIpGatewayPar;                           // ip gateway (part) (label)
    @FXML
    public Label lblIpDnsPar;                               // ip dns (part) (label)
    @FXML
    public TextField editIpAddrPar;                         // ip (part)
    @FXML
    public TextField editIpMaskPar;                         // ip mask (part)
    @FXML
    public TextField editIpGatewayPar;                      // ip gateway (part)
    @FXML
    public TextField editIpDnsPar;                          // ip dns (part)
    @FXML
    private TextField textFieldAdvAtFirmware;
    @FXML
    private ListView<String> listViewAutom;
    @FXML
    private ComboBox<String> comboBoxAutomDisp;
    @FXML
    private ComboBox<String> comboBoxAutomArme;
    @FXML
    private TextField editAutomTempoPulso;
    @FXML
    private RadioButton rbAutomIrTransmitir;
    @FXML
    private RadioButton rbAutomIrCapturar;
    @FXML
    private RadioButton rbAutomIrApagar;
    @FXML
    private Button btnAutomIr1;
    @FXML
    private Button btnAutomIr2;
    @FXML
    private Button btnAutomIr3;
    @FXML
    private Button btnAutomIr4;
    @FXML
    private Button btnAutomIr5;
    @FXML
    private Button btnAutomIr6;
    @FXML
    private Button btnAutomIr7;
    @FXML
    private Button btnAutomIr8;
    @FXML
    private Button btnAutomIr9;
    @FXML
    private Button btnAutomIr10;
    @FXML
    private Button btnAutomIr11;
    @FXML
    private Button btnAutomIr12;
    @FXML
    private Button btnAutomIr13;
    @FXML
    private Button btnAutomIr14;
    @FXML
    private Button btnAutomIr15;
    @FXML
    private Button btnAutomIr16;
    @FXML
    private Button btnAutomIr17;
    @FXML
    private Button btnAutomIr18;
    @FXML
    private Button btnAutomIr19;
    @FXML
    private Button btnAutomIr20;
    /**
     * Localized strings used for the log-delete confirmation texts.
     */
    private ResourceBundle resourceBundle;
    @FXML
    void actionBtnReadAutom() {
        // clear all
        listViewAutom.getItems().clear();
        comboBoxAutomDisp.getItems().clear();
        comboBoxAutomArme.getItems().clear();
        // disp/arme
        if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
            // Both parameters are queried before actionBtnReadDev runs, which then does the rest
            // of the read.
            Comm.cmd(Comm.Action.TX, "PAR B1010000", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR B1020000", Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, "PAR 75", Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR 76", Comm.timeout());
        }
        // let read dev function do the hard stuff
        actionBtnReadDev();
    }

    /**
     * Choosing an entry sends nothing; the value goes to the device only through
     * actionBtnAutomDispWrite.
     */
    @FXML
    void actionComboBoxAutomDisp() {
    }

    /**
     * Choosing an entry sends nothing; the value goes to the device only through
     * actionBtnAutomArmeWrite.
     */
    @FXML
    void actionComboBoxAutomArme() {
    }

    @FXML
    void actionBtnAutomDispWrite() {
        if (!comboBoxAutomDisp.getItems().isEmpty()) {
            Comm.Model model = Comm.getModel();
            int index = comboBoxAutomDisp.getSelectionModel().getSelectedIndex();
            // The first combo entry is not parsed; it always writes the value 0.
            if (index == 0) {
                if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "PAR B1010000 0", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 75 0", Comm.timeout());
                }
            } else {
                // get device number from list item text
                String s = comboBoxAutomDisp.getItems().get(index);
                // The device number is the text before the first space of the entry, for example
                // "12 Sala" gives 12. An entry with no space sends nothing, and a non-numeric
                // prefix only prints a message.
                int p = s.indexOf(" ");
                if (p != -1) {
                    String sIdx = s.substring(0, p);
                    try {
                        int disp = Integer.parseInt(sIdx);
                        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                            Comm.cmd(Comm.Action.TX, "PAR B1010000 " + disp, Comm.timeout());
                        } else {
                            Comm.cmd(Comm.Action.TX, "PAR 75 " + disp, Comm.timeout());
                        }
                    } catch (NumberFormatException ignored) {
                        System.out.println("ComboBoxAutoDisp - Erro na conversao para inteiro");
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomArmeWrite() {
        if (!comboBoxAutomArme.getItems().isEmpty()) {
            Comm.Model model = Comm.getModel();
            int index = comboBoxAutomArme.getSelectionModel().getSelectedIndex();
            if (index == 0) {
                if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    Comm.cmd(Comm.Action.TX, "PAR B1020000 0", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 76 0", Comm.timeout());
                }
            } else {
                // get device number from list item text
                String s = comboBoxAutomArme.getItems().get(index);
                int p = s.indexOf(" ");
                if (p != -1) {
                    String sIdx = s.substring(0, p);
                    try {
                        int disp = Integer.parseInt(sIdx);
                        if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                            Comm.cmd(Comm.Action.TX, "PAR B1020000 " + disp, Comm.timeout());
                        } else {
                            Comm.cmd(Comm.Action.TX, "PAR 76 " + disp, Comm.timeout());
                        }
                    } catch (NumberFormatException ignored) {
                        System.out.println("ComboBoxAutoArme - Erro na conversao para inteiro");
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomAcaoPadrao() {
        // The selected list item is parsed by extractDeviceData. A command goes out only when
        // parsing succeeded and the status is RegStatus.OK; otherwise the click does nothing.
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                // This command is the same for all models.
                Comm.cmd(Comm.Action.TX, "CMD 29 " + regData.getRegIdx(), Comm.timeout());
            }
        }
    }

    @FXML
    void actionBtnAutomOff() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    // Off sends 0. V3 and later use CMD 3 and older models use PAR 3, with the
                    // same arguments.
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 0", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 0", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAutomOn() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    // On sends 100, with the same CMD/PAR split by model as Off.
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 100", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 100", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAutomPulsoPadrao() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    // Default pulse sends 101.
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 101", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 101", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAutomPulso() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                // The pulse time is sent exactly as typed, and only when
                // AppCfg.checkAutomTempoPulso returns non-zero for that text.
                if (AppCfg.checkAutomTempoPulso(editAutomTempoPulso.getText()) != 0) {
                    if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                        // Same value 100 as the On command, followed by the typed pulse time.
                        Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 100 " + editAutomTempoPulso.getText(), Comm.timeout());
                    } else {
                        Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 100 " + editAutomTempoPulso.getText(), Comm.timeout());
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomToggle() {
        RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
        if (regData.getFlagSuccess()) {
            if (regData.getRegStatus() == RegStatus.OK) {
                if (Comm.getModel().ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
                    // Toggle sends 102.
                    Comm.cmd(Comm.Action.TX, "CMD 3 " + regData.getRegIdx() + " 102", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "PAR 3 " + regData.getRegIdx() + " 102", Comm.timeout());
                }
            }
        }
    }

    /* ************************************************************* */

    int getBtnAutomIrIndex(Object obj) {
        // Maps the twenty IR buttons to 0..19 by identity. Any other source gives -1, which makes
        // actionBtnAutomIr do nothing.
        int idx = -1;
        if (obj == btnAutomIr1) {
            idx = 0;
        } else if (obj == btnAutomIr2) {
            idx = 1;
        } else if (obj == btnAutomIr3) {
            idx = 2;
        } else if (obj == btnAutomIr4) {
            idx = 3;
        } else if (obj == btnAutomIr5) {
            idx = 4;
        } else if (obj == btnAutomIr6) {
            idx = 5;
        } else if (obj == btnAutomIr7) {
            idx = 6;
        } else if (obj == btnAutomIr8) {
            idx = 7;
        } else if (obj == btnAutomIr9) {
            idx = 8;
        } else if (obj == btnAutomIr10) {
            idx = 9;
        } else if (obj == btnAutomIr11) {
            idx = 10;
        } else if (obj == btnAutomIr12) {
            idx = 11;
        } else if (obj == btnAutomIr13) {
            idx = 12;
        } else if (obj == btnAutomIr14) {
            idx = 13;
        } else if (obj == btnAutomIr15) {
            idx = 14;
        } else if (obj == btnAutomIr16) {
            idx = 15;
        } else if (obj == btnAutomIr17) {
            idx = 16;
        } else if (obj == btnAutomIr18) {
            idx = 17;
        } else if (obj == btnAutomIr19) {
            idx = 18;
        } else if (obj == btnAutomIr20) {
            idx = 19;
        }
        return idx;
    }

    @FXML
    void actionBtnAutomIr(ActionEvent event) {
        int index = getBtnAutomIrIndex(event.getSource());
        if (index != -1) {
            RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
            if (regData.getFlagSuccess()) {
                if (regData.getRegStatus() == RegStatus.OK) {
                    if (rbAutomIrTransmitir.isSelected()) {
                        // The slot sent is one-based, so btnAutomIr1 (index 0) is sent as slot 1
                        // and btnAutomIr20 as slot 20. With no radio button selected, nothing is
                        // sent.
                        Comm.cmd(Comm.Action.TX, String.format("CMD 9 %d %d", regData.getRegIdx(), index + 1), Comm.timeout());
                    } else if (rbAutomIrCapturar.isSelected()) {
                        Comm.cmd(Comm.Action.TX, String.format("CMD 10 %d %d", regData.getRegIdx(), index + 1), Comm.timeout());
                    } else if (rbAutomIrApagar.isSelected()) {
                        Comm.cmd(Comm.Action.TX, String.format("CMD 11 %d %d", regData.getRegIdx(), index + 1), Comm.timeout());
                    }
                }
            }
        }
    }

    @FXML
    void actionBtnAutomCfgAdvanced() {
        // Requires a selected row before extracting data and opening the advanced configuration
        // window with it.
        if (listViewAutom.getSelectionModel().getSelectedIndex() != -1) {
            RegData regData = extractDeviceData(listViewAutom.getSelectionModel().getSelectedItem());
            if (regData.getFlagSuccess()) {
                // Device data is handed to the advanced controller before the stage is shown, so
                // the window opens with the selected device.
                Main.ctrlCfgAdvanced.deviceData(regData);
                Main.stageCfgAdvanced.show();
            }
        }
    }

    @FXML
    void actionBtnAutomIrRefresh() {
        // Sent without checking any list selection.
        Comm.cmd(Comm.Action.TX, "CMD 12", Comm.timeout());
    }

    /* ************************************************************* */

    // Shift+Ctrl click on the header shows the advanced tab
    @FXML
    void gridPaneHeaderMiddleClick(MouseEvent event) {
        if (event.isShiftDown() && event.isControlDown()) {
            // Each Shift+Ctrl click adds tabAdvanced to the tab pane; resizeEvent then runs again.
            tabPaneMain.getTabs().add(tabAdvanced);
            resizeEvent();
        }
    }

    /* ************************************************************* */
    /* Particoes (parts) tab                                         */
    /* ************************************************************* */

    public void updateIpPar() {
        // The static IP checkbox enables or disables all four address labels and fields together.
        // Disabling leaves their text in place.
        if (cbIpStaticPar.isSelected()) {
            lblIpAddrPar.setDisable(false);
            editIpAddrPar.setDisable(false);
            lblIpMaskPar.setDisable(false);
            editIpMaskPar.setDisable(false);
            lblIpGatewayPar.setDisable(false);
            editIpGatewayPar.setDisable(false);
            lblIpDnsPar.setDisable(false);
            editIpDnsPar.setDisable(false);
        } else {
            lblIpAddrPar.setDisable(true);
            editIpAddrPar.setDisable(true);
            lblIpMaskPar.setDisable(true);
            editIpMaskPar.setDisable(true);
            lblIpGatewayPar.setDisable(true);
            editIpGatewayPar.setDisable(true);
            lblIpDnsPar.setDisable(true);
            editIpDnsPar.setDisable(true);
        }
    }

    @FXML
    void actionLabelPart(MouseEvent event) {
        // All six underlines are cleared before one is set, so at most one partition is marked.
        // getSelectedPart relies on that.
        lblP1.setUnderline(false);
        lblP2.setUnderline(false);
        lblP3.setUnderline(false);
        lblP4.setUnderline(false);
        lblP5.setUnderline(false);
        lblP6.setUnderline(false);
        if (event.getSource() == lblP1) {
            lblP1.setUnderline(true);
        } else if (event.getSource() == lblP2) {
            lblP2.setUnderline(true);
        } else if (event.getSource() == lblP3) {
            lblP3.setUnderline(true);
        } else if (event.getSource() == lblP4) {
            lblP4.setUnderline(true);
        } else if (event.getSource() == lblP5) {
            lblP5.setUnderline(true);
        } else if (event.getSource() == lblP6) {
            lblP6.setUnderline(true);
        }
    }

    int getSelectedPart() {
        // Defaults to partition 1 when no label is underlined or when lblP1 is. P2..P6 are checked
        // in order and the first underlined one wins.
        int result = 1;
        if (lblP2.isUnderline()) {
            result = 2;
        } else if (lblP3.isUnderline()) {
            result = 3;
        } else if (lblP4.isUnderline()) {
            result = 4;
        } else if (lblP5.isUnderline()) {
            result = 5;
        } else if (lblP6.isUnderline()) {
            result = 6;
        }
        return result;
    }

    @FXML
    void actionBtnArmarPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        // SMARTALARM_ME and SMARTALARM32_V1 take no partition number, so the selected partition is
        // ignored for them.
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 AT", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 AT:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AP:%d", part), Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AT:%d", part), Comm.timeout());
        }
    }

    @FXML
    void actionBtnDesarmarPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 D", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 D:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 DP:%d", part), Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 D:%d", part), Comm.timeout());
        }
    }

    @FXML
    void actionBtnStayPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 AP", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 AP:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AS:%d", part), Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 AP:%d", part), Comm.timeout());
        }
    }

    @FXML
    void actionBtnPanicoPart() {
        int part = getSelectedPart();
        Comm.Model model = Comm.getModel();
        if (model.ordinal() == Comm.Model.SMARTALARM_ME.ordinal() || model.ordinal() == Comm.Model.SMARTALARM32_V1.ordinal()) {
            Comm.cmd(Comm.Action.TX, "PAR 2 P", Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V2.ordinal()) {
            Comm.cmd(Comm.Action.TX, String.format("PAR 2 P:%d", part), Comm.timeout());
        } else if (model.ordinal() == Comm.Model.SMARTALARM32_V3.ordinal()) {
            // On SMARTALARM32_V3 the panic command carries no partition, unlike V2 and later
            // models.
            Comm.cmd(Comm.Action.TX, "CMD 2 P", Comm.timeout());
        } else {
            Comm.cmd(Comm.Action.TX, String.format("CMD 2 P:%d", part), Comm.timeout());
        }
    }

    /* ************************************************************* */
    /* Advanced Tab                                                  */
    /* ************************************************************* */

    @FXML
    void actionBtnAdvLogDel() {
        Comm.Model model = Comm.getModel();
        int ordinal = Comm.getModel().ordinal();
        int version = Comm.getVersion();
        // newer model/firmware combinations use the extended log command
        boolean isLogX = (
                (ordinal == 5 && version >= 554) ||
                (ordinal == 6 && version >= 654) ||
                (ordinal >= 7)
        );
        // Deleting the log is offered only from SMARTALARM32_V5 on; older models get no dialog and
        // nothing is sent.
        if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal()) {
            Main.ctrlAlertDialog.updateText(
                    resourceBundle.getString("apagar_todos_os_registros_do_log"),
                    resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"),
                    CtrlAlertDialog.Img.CONFIRMATION,
                    true, true);
            // showAndWait blocks until the dialog closes, so the return code read next is the
            // user's answer. Only OK sends the delete.
            Main.stageAlertDialog.showAndWait();
            if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
                if (isLogX) {
                    Comm.cmd(Comm.Action.TX, "LOGX DEL", Comm.timeout());
                } else {
                    Comm.cmd(Comm.Action.TX, "LOG DEL", Comm.timeout());
                }
            }
        }
    }

    @FXML
    void actionBtnAdvAtFirmware() {
        final String filename = textFieldAdvAtFirmware.getText();
        if (!filename.isEmpty()) {
            // The file name is remembered in AppCfg only when non-empty.
            AppCfg.setFirmwareFileName(filename);
        }
        // The name is sent in double quotes, for example fw.bin becomes CMD 60 "fw.bin".
        Comm.cmd(Comm.Action.TX, String.format("CMD 60 \"%s\"", filename), Comm.timeout());
    }
}
