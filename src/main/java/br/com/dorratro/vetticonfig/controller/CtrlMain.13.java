package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.AppCfg;
import br.com.dorratro.vetticonfig.util.Func;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import java.util.Objects;
import java.util.ResourceBundle;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class CtrlMain implements Initializable {
    @FXML
    private Label lblTabDesc;
    @FXML
    public CheckBox checkBoxCidReset;
    @FXML
    public Label labelCidResetTime;
    @FXML
    public TextField textFieldCidResetTime;
    @FXML
    private Button btnAdvLogDel;
    @FXML
    public TextField textFieldAdvLowDutyCycleTimeOn;
    @FXML
    public TextField textFieldAdvLowDutyCycleTimeOff;
    @FXML
    public ComboBox<String> comboBoxAdvSirenFreq1;
    @FXML
    public ComboBox<String> comboBoxAdvSirenFreq2;
    @FXML
    public ComboBox<String> comboBoxAdvSirenTime1;
    @FXML
    public ComboBox<String> comboBoxAdvSirenTime2;
    @FXML
    public RadioButton radioButtonAdvSirenEdge1;
    @FXML
    public RadioButton radioButtonAdvSirenEdge2;
    @FXML
    public RadioButton radioButtonAdvSirenRamp1;
    @FXML
    public RadioButton radioButtonAdvSirenRamp2;
    @FXML
    public TextField textFieldAdvGsmIpv6Url;
    @FXML
    public TextField textFieldAdvGsmIpv6Addr;
    @FXML
    private Button buttonAdvGsmIpv6;
    @FXML
    public ComboBox<String> comboBoxAdvCustomerCode;
    @FXML
    private Button buttonAdvCustomerCodeWrite;
    @FXML
    public CheckBox checkBoxDevStatAutoUpdate;
    @FXML
    private CheckBox checkBoxDevAutoUpdate;
    @FXML
    private TextField editAutomTempoPulso;
    @FXML
    private CheckBox cbAutomAutoUpdate;
    private ResourceBundle resourceBundle;

    @FXML
    void actionButtonAdvGsmIpv6() {
        this.textFieldAdvGsmIpv6Addr.clear();
        // The old address is cleared before the request is sent, so a stale value is never shown
        // while the reply is pending.
        Comm.cmd(Comm.Action.TX, "PAR 610A0000", Comm.timeout());
    }

    /**
     * Selects the combo entry whose text contains the code as "0x" plus four uppercase hex digits.
     * For example, 515 matches an item containing "0x0203". If nothing matches, the prompt shows
     * the raw code followed by "???" and the selection is cleared.
     */
    public void setCustomerCode(int customer_code) {
        boolean code_ok = false;
        int i;
        // Search comboBox for received code
        for (i = 0; i < this.comboBoxAdvCustomerCode.getItems().size(); ++i) {
            if (this.comboBoxAdvCustomerCode.getItems().get(i).indexOf(String.format("0x%04X", customer_code)) != -1) {
                // String matched.
                code_ok = true;
                // The loop index is kept after the break. It is the index selected below.
                break;
            }
        }
        if (code_ok) {
            this.comboBoxAdvCustomerCode.setPromptText("");
            this.comboBoxAdvCustomerCode.getSelectionModel().select(i);
            // enable clear log button.
            if (((customer_code & 0xFF00) != 0x0200) && ((customer_code & 0xFF00) != 0x0500)) {
                this.btnAdvLogDel.setDisable(false);
            }
        } else {
            this.comboBoxAdvCustomerCode.setPromptText(String.format("0x%04X - ???", customer_code));
            this.comboBoxAdvCustomerCode.getSelectionModel().select(-1);
        }
    }

    /**
     * The packed word holds the enable flag in bit 15, the hour in bits 14..8 and the minute in
     * bits 7..0. For example, 0x8A1E gives enabled, 10:30.
     */
    public void setCidResetTime(int cid_reset_time) {
        final int hour_mask = 0x7F00;
        final int hour_shift_right = 8;
        final int minute_mask = 0x00FF;
        final int enable_mask = 0x8000;
        // Enable checkBox
        boolean cid_reset_enable = (cid_reset_time & enable_mask) != 0; // Boolean
        // Hour
        int hour = (cid_reset_time & hour_mask) >> hour_shift_right;
        // Minute
        int minute = (cid_reset_time & minute_mask);
        // Constrain range
        if (hour > 23 || minute > 59) {
            hour = 3;
            minute = 33;
        }
        this.checkBoxCidReset.setSelected(cid_reset_enable); // Atualizar botoes
        this.textFieldCidResetTime.setText(String.format("%02d:%02d", hour, minute));
    }

    @FXML
    void actionButtonAdvCustomerCodeWrite() {
        Main.ctrlAlertDialog.updateText(this.resourceBundle.getString("alterar_codigo_do_cliente"), this.resourceBundle.getString("atencao_esta_operacao_ira_apagar_todos_os_dados_da_central"), CtrlAlertDialog.Img.CONFIRMATION, true, true);
        Main.stageAlertDialog.showAndWait();
        if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
            // The write button is disabled while the index is -1, so a selection is expected here.
            int cod_index = this.comboBoxAdvCustomerCode.getSelectionModel().getSelectedIndex();
            String cod_val = this.comboBoxAdvCustomerCode.getItems().get(cod_index);
            // Extract value. then, convert
            try {
                // Items must start with "0x" followed by four hex digits. For example, "0x0203
                // ..." parses to 515, and the value is sent in decimal as "CMD 28 515".
                int cod_num = Integer.parseInt(cod_val.substring(2, 6), 16);
                // Tx
                Comm.cmd(Comm.Action.TX, "CMD 28 " + cod_num, 0L);
            } catch (NumberFormatException e) {
                System.out.println("ComBoxAdvCustomerCode - Erro na conversao para inteiro");
            }
        }
    }

    @FXML
    void actionButtonAdvSirenToneTx() {
        // LOW DUTY CYCLE
        // Get time values
        int time_pulso_ms = Func.Companion.convertToInt(this.textFieldAdvLowDutyCycleTimeOn.getText(), -1);
        int time_periodo_ds = Func.Companion.convertToInt(this.textFieldAdvLowDutyCycleTimeOff.getText(), -1);
        // Validate time values. Tx
        if (time_pulso_ms >= 1 && time_pulso_ms <= 255 && time_periodo_ds >= 10 && time_periodo_ds <= 2550) {
            Comm.cmd(Comm.Action.TX, "PAR A12C0000 " + time_pulso_ms, Comm.timeout());
            Comm.cmd(Comm.Action.TX, "PAR A12D0000 " + (time_periodo_ds / 10), Comm.timeout());
        }
        // MODULAÇÃO
        // Obter os valores de comboBox e RadioButton
        int freq1_idx = this.comboBoxAdvSirenFreq1.getSelectionModel().getSelectedIndex();
        int freq2_idx = this.comboBoxAdvSirenFreq2.getSelectionModel().getSelectedIndex();
        int time1_idx = this.comboBoxAdvSirenTime1.getSelectionModel().getSelectedIndex();
        int time2_idx = this.comboBoxAdvSirenTime2.getSelectionModel().getSelectedIndex();
        boolean edge1_index = this.radioButtonAdvSirenEdge1.isSelected();
        boolean edge2_index = this.radioButtonAdvSirenEdge2.isSelected();
        boolean ramp1_index = this.radioButtonAdvSirenRamp1.isSelected();
        boolean ramp2_index = this.radioButtonAdvSirenRamp2.isSelected();
        // Validate parameters
        if (freq1_idx != -1 && freq2_idx != -1 && time1_idx != -1 && time2_idx != -1 &&
                (edge1_index || ramp1_index) &&
                (edge2_index || ramp2_index)) {
            // Combinar
            final int time1_shifter = 6;
            final int time2_shifter = 18;
            final int freq2_shifter = 12;
            final int ramp1_shifter = 11;
            final int ramp2_shifter = 23;
            // The bit layout is freq1 from bit 0, time1 from bit 6, ramp1 at bit 11, freq2 from
            // bit 12, time2 from bit 18 and ramp2 at bit 23. Fields stay apart only while each
            // freq index is below 64 and each time index is below 32. For example, freq1=2,
            // time1=1, ramp1, freq2=3, time2=0 with edge2 gives 2 + 64 + 2048 + 12288 = 14402.
            int param43 = freq1_idx
                    | (time1_idx << time1_shifter)
                    | (ramp1_index ? (1 << ramp1_shifter) : 0)
                    | (freq2_idx << freq2_shifter)
                    | (time2_idx << time2_shifter)
                    | (ramp2_index ? (1 << ramp2_shifter) : 0);
            // Transmitir
            Comm.cmd(Comm.Action.TX, "PAR C1020000 " + param43, Comm.timeout());
        }
    }

    // Eventos de interface
    private void onAutomListKeyEventA(KeyEvent event) {
        listViewAutomClickEvent();
    }

    private void onAutomListKeyEventB(KeyEvent event) {
        listViewAutomClickEvent();
    }

    private void onAutomListClick(MouseEvent event) {
        listViewAutomClickEvent();
    }

    private void onDevListKeyEventA(KeyEvent event) {
        listViewDevClickEvent();
    }

    private void onDevListKeyEventB(KeyEvent event) {
        listViewDevClickEvent();
    }

    private void onDevListClick(MouseEvent event) {
        listViewDevClickEvent();
    }

    private void onCustomerCodeSelectionChanged(ObservableValue<? extends String> ov, final String old_val, final String new_val) {
        int index = this.comboBoxAdvCustomerCode.getSelectionModel().getSelectedIndex();
        this.buttonAdvCustomerCodeWrite.setDisable((index == -1));
    }

    private void onGsmIpv6Toggled(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        this.textFieldAdvGsmIpv6Url.setDisable(!new_val);
        this.textFieldAdvGsmIpv6Addr.setDisable(!new_val);
        this.buttonAdvGsmIpv6.setDisable(!new_val);
    }

    private void onAutomTempoPulsoFocusLost(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        // This acts only when focus is lost. A result of 0 from the check leaves the stored value
        // unchanged, but the label is refreshed either way.
        if (!new_val) {
            int temp = AppCfg.checkAutomTempoPulso(editAutomTempoPulso.getText());
            if (temp != 0) AppCfg.setAutomTempoPulso(String.valueOf(temp));

            updateLblAutomTempoPulso();
        }
    }

    private static void onDevAutoUpdateChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        AppCfg.setDevAutoUpdate(new_val);
    }

    private static void onDevStatAutoUpdateChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        AppCfg.setDevStatAutoUpdate(new_val);
    }

    private static void onDevAutoUpdateChangedB(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        AppCfg.setDevAutoUpdate(new_val);
    }

    private void onLoggerRadioChangedA(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        handleRadioButtonLoggerClick();
    }

    private void onLoggerRadioChangedB(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        handleRadioButtonLoggerClick();
    }

    private void onGprsParChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        updateGprsPar();
    }

    private void onIpParChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        updateIpPar();
    }

    private void onCidResetChanged(ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val) {
        this.labelCidResetTime.setDisable(!this.checkBoxCidReset.isSelected());
        this.textFieldCidResetTime.setDisable(!this.checkBoxCidReset.isSelected());
    }

    private void onTabChanged(ObservableValue<? extends Number> ov, final Number old_val, final Number new_val) {
        // Reselecting the same tab does nothing.
        if (Objects.equals(old_val, new_val)) return;

        // The tab index is used directly as an entry position, so the tab order must match the
        // TabPaneIdx order.
        TabPaneIdx idx = TabPaneIdx.getEntries().get(new_val.intValue());
        switch (idx) {
            case STATUS -> this.lblTabDesc.setText(this.resourceBundle.getString("status_da_central"));
            case LOG -> this.lblTabDesc.setText(this.resourceBundle.getString("buffer_de_eventos"));
            case NET -> this.lblTabDesc.setText(this.resourceBundle.getString("configuracao_das_interfaces_de_rede_ethernet_wifi_gprs"));
            case USER -> {
                Main.ctrlUser.checkBoxUserAutoUpdate.setSelected(AppCfg.getUserAutoUpdate());
                this.lblTabDesc.setText(this.resourceBundle.getString("cadastro_de_usuarios"));
            }
            case AGENDAMENTO -> {
                Main.ctrlAgenda.checkBoxAgendaAutoUpdate.setSelected(AppCfg.getAgendaAutoUpdate());
                this.lblTabDesc.setText(this.resourceBundle.getString("agendamento_de_data_e_hora"));
            }
            case DEV -> {
                this.checkBoxDevAutoUpdate.setSelected(AppCfg.getDevAutoUpdate());
                this.checkBoxDevStatAutoUpdate.setSelected(AppCfg.getDevStatAutoUpdate());
                this.lblTabDesc.setText(this.resourceBundle.getString("lista_de_dispositivos_cadastrados_na_central"));
            }
            case AUTOM -> {
                this.cbAutomAutoUpdate.setSelected(AppCfg.getDevAutoUpdate());
                this.editAutomTempoPulso.setText(AppCfg.getAutomTempoPulso());
                updateLblAutomTempoPulso();
                this.lblTabDesc.setText(this.resourceBundle.getString("lista_de_dispositivos_de_automacao_cadastrados_na_central"));
                updateDevSelected();
            }
            case CID -> this.lblTabDesc.setText(this.resourceBundle.getString("parametros_para_conexao_ao_servidor_de_monitoramento"));
            case ALARM -> this.lblTabDesc.setText(this.resourceBundle.getString("configuracao_de_trabalho_do_alarme"));
            case SUPERV -> this.lblTabDesc.setText(this.resourceBundle.getString("eventos_que_enviam_sms_para_o_cliente_final"));
            case PARTITIONS -> this.lblTabDesc.setText(this.resourceBundle.getString("identificacao_basica_da_central"));
            case ADVANCED -> {
                this.lblTabDesc.setText(this.resourceBundle.getString("configuracoes_avancadas_somente_para_uso_da_fabrica"));
                updateDevSelected();
            }
            default -> {}
        }

        // This runs after the per-tab setup for every tab, including ones without a case.
        updateTab(idx);
    }
}
