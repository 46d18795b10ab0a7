package br.com.dorratro.vetticonfig.controller;

import br.com.dorratro.vetticonfig.Main;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.Action;
import br.com.dorratro.vetticonfig.util.DevType;
import br.com.dorratro.vetticonfig.util.RegData;
import br.com.dorratro.vetticonfig.util.TabPaneIdx;
import java.util.ResourceBundle;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import org.jetbrains.annotations.NotNull;

/**
 * Controller for the main window's device and automation tabs. It turns the device panel's
 * controls into "BD <index> ..." text commands sent through Comm.
 */
public class CtrlMain implements Initializable {

	/* ************************************************************************
	 * Controls
	 * ***********************************************************************/
	@FXML public TabPane tabPaneMain;

	@FXML private VBox vboxDev;

	@FXML private ListView<String> listViewDev;
	@FXML private TextField editDevName;
	@FXML private TitledPane titledPanePart;
	@FXML private CheckBox cbDevPart1;
	@FXML private CheckBox cbDevPart2;
	@FXML private CheckBox cbDevPart3;
	@FXML private CheckBox cbDevPart4;
	@FXML private CheckBox cbDevPart5;
	@FXML private CheckBox cbDevPart6;
	@FXML private TitledPane titledPaneZone;
	@FXML private CheckBox cbDevZoneH24;
	@FXML private CheckBox cbDevZoneTemp;
	@FXML private CheckBox cbDevZoneSilenc;
	@FXML private CheckBox cbDevZoneInibido;
	@FXML private CheckBox cbDevZoneStay;
	@FXML private CheckBox cbDevZonePortao;

	@FXML private TitledPane titledPaneDevZs;
	@FXML private CheckBox cbDevZs1;
	@FXML private CheckBox cbDevZs2;
	@FXML private CheckBox cbDevZs3;
	@FXML private CheckBox cbDevZs4;
	@FXML private CheckBox cbDevZs5;
	@FXML private CheckBox cbDevZs6;
	@FXML private CheckBox cbDevZs7;
	@FXML private CheckBox cbDevZs8;

	@FXML private TitledPane titledPaneDevCfgLr;

	@FXML private TitledPane titledPaneDevCfgPresencaLr;
	@FXML private CheckBox checkBoxDevPresencaLrSup24h;

	@FXML private TitledPane titledPaneDevCfgPlrExt;
	@FXML private CheckBox checkBoxDevPlrExtSup24h;
	@FXML private RadioButton radioButtonDevPlrExt0;
	@FXML private RadioButton radioButtonDevPlrExt1;
	@FXML private RadioButton radioButtonDevPlrExt2;
	@FXML private RadioButton radioButtonDevPlrExt3;
	@FXML private RadioButton radioButtonDevPlrExt4;
	@FXML private RadioButton radioButtonDevPlrExt5;
	@FXML private RadioButton radioButtonDevPlrExt6;
	@FXML private RadioButton radioButtonDevPlrExt7;

	@FXML private TitledPane titledPaneDevShox;
	@FXML private CheckBox checkBoxDevSinalVidaLr;
	@FXML private CheckBox checkBoxDevShoxReedSwitch;
	@FXML private CheckBox checkBoxDevShoxSensManual;
	@FXML private RadioButton radioButtonDevShoxSens1;
	@FXML private RadioButton radioButtonDevShoxSens2;
	@FXML private RadioButton radioButtonDevShoxSens3;
	@FXML private RadioButton radioButtonDevShoxSens4;
	@FXML private RadioButton radioButtonDevShoxSens5;

	@FXML private TitledPane titledPaneDevCfgAs;
	@FXML private CheckBox checkBoxDevAsReedSwitch;
	@FXML private CheckBox checkBoxDevAsShoxSens;

    @FXML private TitledPane titledPaneDevCfgTxLr;
  	@FXML private CheckBox checkBoxDevTxLrRfEnabled;
    @FXML private CheckBox checkBoxDevTxLrTamperEnabled;
    @FXML private CheckBox checkBoxDevTxLrInvertedLogic;

    @FXML private TitledPane titledPaneDevAutom;
	@FXML private RadioButton radioButtonDevAutomOn;
	@FXML private RadioButton radioButtonDevAutomOff;
	@FXML private RadioButton radioButtonDevAutomToggle;
	@FXML private RadioButton radioButtonDevAutomPulse;
	@FXML private Button btnDevDeactivate;

	@FXML private ListView<String> listViewAutom;
	@FXML private AnchorPane anchorPaneAutomSelected;
	@FXML private ComboBox<String> comboBoxAutomDisp;
	@FXML private ComboBox<String> comboBoxAutomArme;

    /* ************************************************************************
	 * Other variables
	 * ***********************************************************************/
	private ResourceBundle resourceBundle;
	private int devAutomDisp;
	private int devAutomArme;
	/**
	 * Set to true whenever a write, deactivate or delete command is built or sent from a user
	 * action. It is public so other code can read and reset it.
	 */
	public boolean flagUserAction = false;

	/* ************************************************************************
	 * Functions for the devices
	 * ***********************************************************************/
	@FXML
	void actionBtnWriteDev() {
		// Builds one combined command for the selected device. The first field that applies writes
		// the "BD <regIdx>" prefix and each later field is appended, so the panels can be enabled
		// in any combination. Once findErrors is set, every later field is skipped and nothing is
		// sent.
		boolean findErrors = false;
		String cmd = "";

		if (listViewDev.getSelectionModel().getSelectedIndex() != -1) {
			RegData regData = extractDeviceData(
					listViewDev.getSelectionModel().getSelectedItem());

			if (regData.getFlagSuccess()) {
				/* Device name */
				if (!editDevName.isDisabled()) {
					// Names longer than 20 characters stop the whole write after the error dialog,
					// even if other panels were edited.
					if (editDevName.getLength() <= 20) {
						cmd = "BD " + regData.getRegIdx() + " Nome:\"" + editDevName.getText() + "\"";
						flagUserAction = true;
					} else {
						findErrors = true;
						Main.ctrlAlertDialog.updateText(
								resourceBundle.getString("erro_no_nome_do_dispositivo"),
								resourceBundle.getString("o_tamanho_maximo_para_este_campo_e_de_20_caracteres"),
								CtrlAlertDialog.Img.ERROR, true, false);
						Main.stageAlertDialog.showAndWait();
					}
				}

				/* Device part */
				if (!findErrors) {
					if (!titledPanePart.isDisabled()) {
						String strPart = getStrPart().toString();
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " p:" + strPart;
						} else {
							cmd += " p:" + strPart;
						}
						flagUserAction = true;
					}
				}

				/* Device zone */
				if (!findErrors) {
					if (!titledPaneZone.isDisabled()) {
						String strZone = getStrZone().toString();
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " z:" + strZone;
						} else {
							cmd += " z:" + strZone;
						}
						flagUserAction = true;
					}
				}

				/* Device ZS */
				if (!findErrors) {
					// The ZS and cfg panels are checked by whether they are in vboxDev, not by a
					// disabled flag. Only the panels added for the current device type contribute.
					if (vboxDev.getChildren().contains(titledPaneDevZs)) {
						String strZs = getStrZs().toString();
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " zs:" + strZs;
						} else {
							cmd += " zs:" + strZs;
						}
						flagUserAction = true;
					}
				}

				/* Device config. */
				if (!findErrors) {
					// The LR panel takes precedence. The AS bits are only used when no LR panel is
					// shown. Both send two hex digits, for example 0x8B gives "cfg:8B".
					if (vboxDev.getChildren().contains(titledPaneDevCfgLr)) {
						String strDevCfg = String.format("%02X", getDevCfg());
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " cfg:" + strDevCfg;
						} else {
							cmd += " cfg:" + strDevCfg;
						}
					} else if (vboxDev.getChildren().contains(titledPaneDevCfgAs)) {
						int devCfg = 0;
						// The AS reed switch and shock sensor bits are kept mutually exclusive by
						// their checkbox handlers, so devCfg here is 0x00, 0x08 or 0x01.
						if (checkBoxDevAsReedSwitch.isSelected()) {
							devCfg |= 0x08;
						}
						if (checkBoxDevAsShoxSens.isSelected()) {
							devCfg |= 0x01;
						}
						String strDevCfg = String.format("%02X", devCfg);
						if (cmd.isEmpty()) {
							cmd = "BD " + regData.getRegIdx() + " cfg:" + strDevCfg;
						} else {
							cmd += " cfg:" + strDevCfg;
						}
					}
				}

				/* Device automation */
				if (!findErrors) {
					if (!titledPaneDevAutom.isDisabled()) {
						int devAutomAction = 0;
						if (radioButtonDevAutomOn.isSelected()) {
							devAutomAction = 1;
						}
						if (radioButtonDevAutomOff.isSelected()) {
							devAutomAction = 2;
						}
						if (radioButtonDevAutomToggle.isSelected()) {
							devAutomAction = 3;
						}
						if (radioButtonDevAutomPulse.isSelected()) {
							devAutomAction = 4;
						}
						// With the automation panel enabled but no action radio selected,
						// findErrors is set without a dialog. The name, part, zone and cfg fields
						// built earlier are then discarded as well.
						if (devAutomAction == 0) {
							findErrors = true;
						} else {
							if (cmd.isEmpty()) {
								cmd = "BD " + regData.getRegIdx() + " Acao:" + devAutomAction;
							} else {
								cmd += " Acao:" + devAutomAction;
							}
						}
					}
				}
			}

			if (!findErrors && !cmd.isEmpty()) {
				// Uses five times the normal timeout because a combined write may carry several
				// fields.
				Comm.cmd(Comm.Action.TX, cmd, Comm.timeout()*5L);
			}
		}
	}

	/**
	 * The zone string's length depends on the model: 4 flags by default, 5 from V2, 6 from V5.
	 * This relies on the declaration order of Comm.Model. Each flag keeps its position, with '-'
	 * meaning off. For example, a V2 model with 24h and stay checked gives "2---Y".
	 */
	@NotNull
	private StringBuilder getStrZone() {
		Comm.Model model = Comm.getModel();
		StringBuilder strZone = new StringBuilder();
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal()) {
			strZone.append("------"); /* Six attribute flags (with gate) */
		} else if (model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) {
			strZone.append("-----"); /* Five attribute flags (with stay) */
		} else {
			strZone.append("----"); /* Four attribute flags (default) */
		}
		if (cbDevZoneH24.isSelected()) {
			strZone.setCharAt(0, '2');
		}
		if (cbDevZoneTemp.isSelected()) {
			strZone.setCharAt(1, 'T');
		}
		if (cbDevZoneSilenc.isSelected()) {
			strZone.setCharAt(2, 'S');
		}
		if (cbDevZoneInibido.isSelected()) {
			strZone.setCharAt(3, 'I');
		}
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) {
			if (cbDevZoneStay.isSelected()) {
				// From V4 the stay flag is sent as 'P'. On V2 and V3 it is sent as 'Y'.
				if (model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal()) {
					strZone.setCharAt(4, 'P');
				} else {
					strZone.setCharAt(4, 'Y');
				}
			}
		}
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V5.ordinal()) {
			if (cbDevZonePortao.isSelected()) {
				strZone.setCharAt(5, 'O');
			}
		}
		return strZone;
	}

	/**
	 * Bit 0x80 is set when the LR life-signal box is unchecked, so the bit is inverted relative to
	 * the checkbox. Several panels share 0x08 and the low three bits, and all shown panels are
	 * ORed together. For example, life signal off, shock reed switch on and sensitivity 3 give
	 * 0x80|0x08|0x03 = 0x8B.
	 */
	private int getDevCfg() {
		int devCfg = 0;
		if (!checkBoxDevSinalVidaLr.isSelected()) {
			devCfg |= 0x80;
		}
		if (vboxDev.getChildren().contains(titledPaneDevCfgPresencaLr)) {
			if (checkBoxDevPresencaLrSup24h.isSelected()) {
				devCfg |= 0x08;
			}
		}
		if (vboxDev.getChildren().contains(titledPaneDevCfgPlrExt)) {
			if (checkBoxDevPlrExtSup24h.isSelected()) {
				devCfg |= 0x08;
			}
			if (radioButtonDevPlrExt0.isSelected()) {
				devCfg |= 0x00;
			} else if (radioButtonDevPlrExt1.isSelected()) {
				devCfg |= 0x01;
			} else if (radioButtonDevPlrExt2.isSelected()) {
				devCfg |= 0x02;
			} else if (radioButtonDevPlrExt3.isSelected()) {
				devCfg |= 0x03;
			} else if (radioButtonDevPlrExt4.isSelected()) {
				devCfg |= 0x04;
			} else if (radioButtonDevPlrExt5.isSelected()) {
				devCfg |= 0x05;
			} else if (radioButtonDevPlrExt6.isSelected()) {
				devCfg |= 0x06;
			} else if (radioButtonDevPlrExt7.isSelected()) {
				devCfg |= 0x07;
			} else {
				devCfg |= 0x00;
			}
		}
		if (vboxDev.getChildren().contains(titledPaneDevShox)) {
			if (checkBoxDevShoxReedSwitch.isSelected()) {
				devCfg |= 0x08;
			}
			// Manual sensitivity leaves the low bits at 0. With no sensitivity radio selected, the
			// value falls back to 4.
			if (checkBoxDevShoxSensManual.isSelected()) {
				devCfg |= 0x00;
			} else if (radioButtonDevShoxSens1.isSelected()) {
				devCfg |= 0x01;
			} else if (radioButtonDevShoxSens2.isSelected()) {
				devCfg |= 0x02;
			} else if (radioButtonDevShoxSens3.isSelected()) {
				devCfg |= 0x03;
			} else if (radioButtonDevShoxSens4.isSelected()) {
				devCfg |= 0x04;
			} else if (radioButtonDevShoxSens5.isSelected()) {
				devCfg |= 0x05;
			} else {
				devCfg |= 0x04;
			}
		}
		// TX LR uses the low bits as flags (RF 0x01, tamper 0x02, inverted logic 0x04) rather than
		// as a level.
		if (vboxDev.getChildren().contains(titledPaneDevCfgTxLr)) {
			if (checkBoxDevTxLrRfEnabled.isSelected()) {
				devCfg |= 0x01;
			}
			if (checkBoxDevTxLrTamperEnabled.isSelected()) {
				devCfg |= 0x02;
			}
			if (checkBoxDevTxLrInvertedLogic.isSelected()) {
				devCfg |= 0x04;
			}
		}
		return devCfg;
	}

	/**
	 * There are eight fixed positions, each holding its digit when checked or '-' otherwise. For
	 * example, boxes 1 and 3 give "1-3-----".
	 */
	@NotNull
	private StringBuilder getStrZs() {
		StringBuilder strZs = new StringBuilder("--------");
		if (cbDevZs1.isSelected()) {
			strZs.setCharAt(0, '1');
		}
		if (cbDevZs2.isSelected()) {
			strZs.setCharAt(1, '2');
		}
		if (cbDevZs3.isSelected()) {
			strZs.setCharAt(2, '3');
		}
		if (cbDevZs4.isSelected()) {
			strZs.setCharAt(3, '4');
		}
		if (cbDevZs5.isSelected()) {
			strZs.setCharAt(4, '5');
		}
		if (cbDevZs6.isSelected()) {
			strZs.setCharAt(5, '6');
		}
		if (cbDevZs7.isSelected()) {
			strZs.setCharAt(6, '7');
		}
		if (cbDevZs8.isSelected()) {
			strZs.setCharAt(7, '8');
		}
		return strZs;
	}

	/**
	 * There are six fixed positions, for example parts 2 and 6 give "-2---6".
	 */
	@NotNull
	private StringBuilder getStrPart() {
		StringBuilder strPart = new StringBuilder("------");
		if (cbDevPart1.isSelected()) {
			strPart.setCharAt(0, '1');
		}
		if (cbDevPart2.isSelected()) {
			strPart.setCharAt(1, '2');
		}
		if (cbDevPart3.isSelected()) {
			strPart.setCharAt(2, '3');
		}
		if (cbDevPart4.isSelected()) {
			strPart.setCharAt(3, '4');
		}
		if (cbDevPart5.isSelected()) {
			strPart.setCharAt(4, '5');
		}
		if (cbDevPart6.isSelected()) {
			strPart.setCharAt(5, '6');
		}
		return strPart;
	}

	/**
	 * From V2 up to, but not including, V5, CR4 and CR8 devices allow a single partition. All
	 * boxes are cleared and only the clicked one is re-checked, so clicking a checked box leaves
	 * it checked.
	 */
	@FXML
	void actionCbDevPart(ActionEvent event) {
		Comm.Model model = Comm.getModel();
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V2.ordinal()) {
			RegData regData = extractDeviceData(
					listViewDev.getSelectionModel().getSelectedItem());
			if (regData.getFlagSuccess()) {
				if (model.ordinal() < Comm.Model.SMARTALARM32_V5.ordinal()) {
					if ((regData.getDevType() == DevType.CR4) ||
							(regData.getDevType() == DevType.CR8)) {
						cbDevPart1.setSelected(false);
						cbDevPart2.setSelected(false);
						cbDevPart3.setSelected(false);
						cbDevPart4.setSelected(false);
						cbDevPart5.setSelected(false);
						cbDevPart6.setSelected(false);
						if (event.getSource() == cbDevPart1) {
							cbDevPart1.setSelected(true);
						} else if (event.getSource() == cbDevPart2) {
							cbDevPart2.setSelected(true);
						} else if (event.getSource() == cbDevPart3) {
							cbDevPart3.setSelected(true);
						} else if (event.getSource() == cbDevPart4) {
							cbDevPart4.setSelected(true);
						} else if (event.getSource() == cbDevPart5) {
							cbDevPart5.setSelected(true);
						} else if (event.getSource() == cbDevPart6) {
							cbDevPart6.setSelected(true);
						}
					}
				}
			}
		}
	}

	/**
	 * The reed switch cannot be combined with sensitivity 1. Turning the switch on moves
	 * sensitivity 1 to 4.
	 */
	@FXML
	void actionCheckBoxDevShoxReedSwitch() {
		if (checkBoxDevShoxReedSwitch.isSelected()) {
			if (radioButtonDevShoxSens1.isSelected()) {
				radioButtonDevShoxSens4.setSelected(true);
			}
		}
	}

	/**
	 * This is the reverse of the rule above: picking sensitivity 1 turns the reed switch off.
	 */
	@FXML
	void actionRadioButtonDevShoxSens1() {
		if (radioButtonDevShoxSens1.isSelected()) {
			if (checkBoxDevShoxReedSwitch.isSelected()) {
				checkBoxDevShoxReedSwitch.setSelected(false);
			}
		}
	}

	/**
	 * Manual mode disables and clears the sensitivity radios. Leaving it restores the radio from
	 * the stored config of the item selected in the current tab. On any other tab an empty string
	 * is parsed, and the radios stay cleared unless that parse succeeds.
	 */
	@FXML
	void actionCheckBoxDevShoxSensManual() {
		boolean isDisable = checkBoxDevShoxSensManual.isSelected();
		radioButtonDevShoxSens1.setDisable(isDisable);
		radioButtonDevShoxSens2.setDisable(isDisable);
		radioButtonDevShoxSens3.setDisable(isDisable);
		radioButtonDevShoxSens4.setDisable(isDisable);
		radioButtonDevShoxSens5.setDisable(isDisable);
		if (isDisable) {
			radioButtonDevShoxSens1.setSelected(false);
			radioButtonDevShoxSens2.setSelected(false);
			radioButtonDevShoxSens3.setSelected(false);
			radioButtonDevShoxSens4.setSelected(false);
			radioButtonDevShoxSens5.setSelected(false);
		} else {
			String selected = "";
			if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.DEV.ordinal()) {
				selected = listViewDev.getSelectionModel().getSelectedItem();
			}
			if (tabPaneMain.getSelectionModel().getSelectedIndex() == TabPaneIdx.AUTOM.ordinal()) {
				selected = listViewAutom.getSelectionModel().getSelectedItem();
			}
			RegData regData = extractDeviceData(selected);
			if (regData.getFlagSuccess()) {
				radioButtonDevShoxSens1.setSelected(regData.getDevCfg().getSensitivity() == 1);
				radioButtonDevShoxSens2.setSelected(regData.getDevCfg().getSensitivity() == 2);
				radioButtonDevShoxSens3.setSelected(regData.getDevCfg().getSensitivity() == 3);
				radioButtonDevShoxSens4.setSelected(regData.getDevCfg().getSensitivity() == 4);
				radioButtonDevShoxSens5.setSelected(regData.getDevCfg().getSensitivity() == 5);
			}
		}
	}

	/**
	 * The AS reed switch and shock sensor are mutually exclusive. Checking either one unchecks the
	 * other.
	 */
	@FXML
	void actionCheckBoxDevAsReedSwitch() {
		if (checkBoxDevAsReedSwitch.isSelected()) {
			checkBoxDevAsShoxSens.setSelected(false);
		}
	}

	@FXML
	void actionCheckBoxDevAsShoxSens() {
		if (checkBoxDevAsShoxSens.isSelected()) {
			checkBoxDevAsReedSwitch.setSelected(false);
		}
	}

	@FXML
	void actionBtnDevCfgAdvanced() {
		if (listViewDev.getSelectionModel().getSelectedIndex() != -1) {
			RegData regData = extractDeviceData(
					listViewDev.getSelectionModel().getSelectedItem());
			if (regData.getFlagSuccess()) {
				Main.ctrlCfgAdvanced.deviceData(regData);
				Main.stageCfgAdvanced.show();
			}
		}
	}

	/**
	 * The button's caption decides the action: if it equals the localized "desativar" label it
	 * sends Stat:DES, otherwise Stat:OK. The register number is the 1-based list position, not
	 * regData's index.
	 */
	@FXML
	void actionBtnDevDeactivate() {
		int devIndex = listViewDev.getSelectionModel().getSelectedIndex();
		if (devIndex != -1) {
			if (btnDevDeactivate.getText().equals(resourceBundle.getString("desativar"))) {
				Main.ctrlAlertDialog.updateText(
						resourceBundle.getString("desativar_este_dispositivo"),
						resourceBundle.getString("atencao_um_dispositivo_desativado_deixara_de_informar"),
						CtrlAlertDialog.Img.CONFIRMATION, true, true);
			} else {
				Main.ctrlAlertDialog.updateText(
						resourceBundle.getString("reativar_este_dispositivo"),
						"",
						CtrlAlertDialog.Img.CONFIRMATION, true, true);
			}
			Main.stageAlertDialog.showAndWait();
			if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
				if (btnDevDeactivate.getText().equals(resourceBundle.getString("desativar"))) {
					Comm.cmd(Comm.Action.TX, "BD " + (devIndex + 1) + " Stat:DES", Comm.timeout());
				} else {
					Comm.cmd(Comm.Action.TX, "BD " + (devIndex + 1) + " Stat:OK", Comm.timeout());
				}
				flagUserAction = true;
			}
		}
	}

	/**
	 * The device data is parsed only after the user confirms. The delete is sent to regData's own
	 * register index.
	 */
	@FXML
	void actionBtnDevDelete() {
		if (listViewDev.getSelectionModel().getSelectedIndex() != -1) {
			Main.ctrlAlertDialog.updateText(
					resourceBundle.getString("excluir_este_dispositivo"),
					resourceBundle.getString("atencao_esta_operacao_nao_podera_ser_desfeita"),
					CtrlAlertDialog.Img.CONFIRMATION, true, true);
			Main.stageAlertDialog.showAndWait();
			if (Main.ctrlAlertDialog.getReturnCode() == CtrlAlertDialog.ReturnCode.OK) {
				RegData regData = extractDeviceData(
						listViewDev.getSelectionModel().getSelectedItem());
				if (regData.getFlagSuccess()) {
					Comm.cmd(Comm.Action.TX, "BD " + regData.getRegIdx() + " Stat:DEL", Comm.timeout());
					flagUserAction = true;
				}
			}
		}
	}

	/* ************************************************************************
	 * Other functions
	 * ***********************************************************************/
	public void setDevAutomDisp(int devAutomDisp) {
		this.devAutomDisp = devAutomDisp;
		updateComboBoxAutomDisp();
	}

	public void setDevAutomArme(int devAutomArme) {
		this.devAutomArme = devAutomArme;
		updateComboBoxAutomArme();
	}

	/* ************************************************************************
	 * Functions for the automation
	 * ***********************************************************************/
	private void clearAutom() {
		anchorPaneAutomSelected.setDisable(true);
		comboBoxAutomDisp.getItems().clear();
		comboBoxAutomArme.getItems().clear();
	}
}
