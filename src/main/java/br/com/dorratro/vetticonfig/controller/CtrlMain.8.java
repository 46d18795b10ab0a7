package br.com.dorratro.vetticonfig.controller;
import br.com.dorratro.vetticonfig.application.Comm;
import br.com.dorratro.vetticonfig.util.Func;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;

/**
 * Controller for the configuration screen. The write and read actions send "PAR" commands through
 * Comm, one at a time, each with Comm.timeout().
 */
public class CtrlMain implements Initializable {

	@FXML public TextField editCidServer1, editCidServer2, editCidPort1, editCidPort2, editCidAccount, editCidInterval,
			editCidTel1, editCidTel2;
	@FXML public CheckBox checkBoxCidForcedDtmfDial;
	@FXML public CheckBox checkBoxCidEventoOnOffPgm, checkBoxCidEventoSupervisaoPgm;
	@FXML public CheckBox checkBoxCidReset;
	@FXML public TextField textFieldCidResetTime;
	@FXML public RadioButton radioButtonCidProtoDorratro;
	@FXML public RadioButton rbCidPriCon1, rbCidPriCon2, rbCidPriCon3, rbCidPriCon4, rbCidPriCon5, rbCidPriCon6;
	@FXML public TextField textFieldCidHeartbeatEthernet, textFieldCidHeartbeatGprs, textFieldCidHeartbeatWifi;
	@FXML public CheckBox cbIpStaticPar;
	@FXML public TextField editIpAddrPar, editIpMaskPar, editIpGatewayPar, editIpDnsPar;
	@FXML public CheckBox cbIpStaticVar;
	@FXML public TextField editIpAddrVar, editIpMaskVar, editIpGatewayVar, editIpDnsVar;
	@FXML public TextField editWifiStSsid, editWifiStPsw;
	@FXML public TextField editWifiApSsid,  editWifiApPsw, editWifiApChannel;
	@FXML public CheckBox cbWifiApSsidVisible;
	@FXML public ToggleButton rbWifiApEncryptOpen, rbWifiApEncryptWpa, rbWifiApEncryptWpa2, rbWifiApEncryptWpaWpa2;
	@FXML public TextField textFieldWifiStIp, textFieldWifiStMac, textFieldWifiApIp, textFieldWifiApMac;
	@FXML public TitledPane titledPaneCellNetwork;
	@FXML public RadioButton radioButtonCellNetworkAuto, radioButtonCellNetwork2G, radioButtonCellNetwork3G4G;
	@FXML public CheckBox cbGprsStaticPar;
	@FXML public TextField editGprsLoginPar, editGprsPswPar, editGprsApnPar;
	@FXML public Label labelGprsModemModel, labelGprsModemImei, labelGprsModemIccid;
	@FXML public TextField editGprsLoginVar, editGprsPswVar, editGprsApnVar;

	private ResourceBundle resourceBundle;

	// button write
	public void actionBtnWriteCid() {
		Comm.Model model = Comm.getModel();
		int ordinal = model.ordinal();
		int version = Comm.getVersion();
		// Each flag below enables one firmware feature. Model ordinals 5 and 6 need a minimum
		// version, with 5xx thresholds for ordinal 5 and 6xx for ordinal 6. Ordinal 7 and above
		// always qualify, and ordinals below 5 never do.
		boolean newCidParams =
				(ordinal == 5 && version >= 516) ||
						(ordinal == 6 && version >= 605) ||
						(ordinal >= 7);
		boolean forcedDial =
				(ordinal == 5 && version >= 520) ||
						(ordinal == 6 && version >= 609) ||
						(ordinal >= 7);
		boolean forcedDial2 =
				(ordinal == 5 && version >= 553) ||
						(ordinal == 6 && version >= 653) ||
						(ordinal >= 7);
		boolean resetHeartbeat =
				(ordinal == 5 && version >= 556) ||
						(ordinal == 6 && version >= 656) ||
						(ordinal >= 7);
		boolean heartbeat =
				(ordinal == 5 && version >= 559) ||
						(ordinal == 6 && version >= 659) ||
						(ordinal >= 7);
		boolean cidProtoHex =
				(ordinal == 5 && version >= 561) ||
						(ordinal == 6 && version >= 661) ||
						(ordinal >= 7);

		try {
			// The account is typed in hex and sent in decimal, so "1A2B" is sent as 6699. Both
			// parses run before any command, so an empty or invalid account or interval aborts the
			// whole write with nothing sent.
			int account = Integer.parseInt(editCidAccount.getText(), 16);
			int interval = Integer.parseInt(editCidInterval.getText());
			// Models up to SMARTALARM32_V2 use short numeric parameter ids. Later models use
			// 32-bit hex ids and also have a second server and port.
			if (model.ordinal() <= Comm.Model.SMARTALARM32_V2.ordinal()) {
				Comm.cmd(Comm.Action.TX, "PAR 111 \"" + editCidServer1.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR 112 " + editCidPort1.getText(), Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR 113 " + account, Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR 115 " + interval, Comm.timeout());
				// The phone numbers are written only for models from SMARTALARM32_V1 through
				// SMARTALARM32_V2.
				if (model.ordinal() >= Comm.Model.SMARTALARM32_V1.ordinal()) {
					Comm.cmd(Comm.Action.TX, "PAR 21 \"" + editCidTel1.getText() + "\"", Comm.timeout());
					Comm.cmd(Comm.Action.TX, "PAR 22 \"" + editCidTel2.getText() + "\"", Comm.timeout());
				}
				// If no priority button is selected, parameter 66 is not sent and keeps its value
				// on the device.
				if (rbCidPriCon1.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 1", Comm.timeout());
				else if (rbCidPriCon2.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 2", Comm.timeout());
				else if (rbCidPriCon3.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 3", Comm.timeout());
				else if (rbCidPriCon4.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 4", Comm.timeout());
				else if (rbCidPriCon5.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 5", Comm.timeout());
				else if (rbCidPriCon6.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 66 6", Comm.timeout());
				if (radioButtonCidProtoDorratro.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR 114 2", Comm.timeout());
				else
					Comm.cmd(Comm.Action.TX, "PAR 114 1", Comm.timeout());
			} else {
				Comm.cmd(Comm.Action.TX, "PAR E1060000 \"" + editCidServer1.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1050000 " + editCidPort1.getText(), Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR E10B0000 \"" + editCidServer2.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1090000 " + editCidPort2.getText(), Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1060000 " + account, Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR B1070000 " + interval, Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR E9020001 \"" + editCidTel1.getText() + "\"", Comm.timeout());
				Comm.cmd(Comm.Action.TX, "PAR E9020002 \"" + editCidTel2.getText() + "\"", Comm.timeout());
				if (forcedDial) {
					if (checkBoxCidForcedDtmfDial.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR 911F0000 1", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR 911F0000 0", Comm.timeout());
				}
				if (newCidParams) {
					// This one is inverted: checked sends 0 and unchecked sends 1.
					if (checkBoxCidEventoOnOffPgm.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR 911A0000 0", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR 911A0000 1", Comm.timeout());
				}
				if (forcedDial2) {
					if (checkBoxCidEventoSupervisaoPgm.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR 91210000 1", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR 91210000 0", Comm.timeout());
				}
				if (resetHeartbeat) {
					// reset time "HH:MM", defaults to 03:33
					int h = 3;
					int m = 33;

					CharSequence cs = textFieldCidResetTime.getCharacters();
					// Only an exact "HH:MM" with digits is parsed. Anything else, including an
					// empty field, falls back to 03:33.
					if (
							cs.length() == 5 &&
									Character.isDigit(cs.charAt(0)) &&
									Character.isDigit(cs.charAt(1)) &&
									cs.charAt(2) == ':' &&
									Character.isDigit(cs.charAt(3)) &&
									Character.isDigit(cs.charAt(4))
					) {
						// The length and digit checks above ensure these substrings and parses
						// cannot throw.
						h = Integer.parseInt(textFieldCidResetTime.getText().substring(0, 2));
						m = Integer.parseInt(textFieldCidResetTime.getText().substring(3, 5));
						// A well-formed but out-of-range time such as "25:70" also falls back to
						// 03:33.
						if (h > 23 || m > 59) {
							h = 3;
							m = 33;
						}
					}

					// hour in the high byte, minute in the low byte, bit 15 enables the reset
					int value = h * 256 + m;

					// For example, 03:33 gives 3*256+33 = 801, which becomes 33569 with the reset
					// enabled.
					if (checkBoxCidReset.isSelected())
						value += 32768;
					Comm.cmd(Comm.Action.TX, "PAR B1180000 " + value, Comm.timeout());
				}
				// As above, with no priority selected, A1070000 is not sent.
				if (rbCidPriCon1.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 1", Comm.timeout());
				else if (rbCidPriCon2.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 2", Comm.timeout());
				else if (rbCidPriCon3.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 3", Comm.timeout());
				else if (rbCidPriCon4.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 4", Comm.timeout());
				else if (rbCidPriCon5.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 5", Comm.timeout());
				else if (rbCidPriCon6.isSelected())
					Comm.cmd(Comm.Action.TX, "PAR A1070000 6", Comm.timeout());

				// The protocol choice is written only on firmware older than the cidProtoHex
				// threshold.
				if (!cidProtoHex) {
					if (radioButtonCidProtoDorratro.isSelected())
						Comm.cmd(Comm.Action.TX, "PAR A10A0000 2", Comm.timeout());
					else
						Comm.cmd(Comm.Action.TX, "PAR A10A0000 1", Comm.timeout());
				}

				// network heartbeat
				if (heartbeat) {
					// A result of -1 skips that parameter, so a heartbeat of -1 is never written.
					// Each of the three fields is handled on its own.
					int val = Func.Companion.convertToInt(textFieldCidHeartbeatEthernet.getText(), -1);
					if (val != -1)
						Comm.cmd(Comm.Action.TX, "PAR B1190000 " + val, Comm.timeout());
					val = Func.Companion.convertToInt(textFieldCidHeartbeatGprs.getText(), -1);
					if (val != -1)
						Comm.cmd(Comm.Action.TX, "PAR B11A0000 " + val, Comm.timeout());
					val = Func.Companion.convertToInt(textFieldCidHeartbeatWifi.getText(), -1);
					if (val != -1)
						Comm.cmd(Comm.Action.TX, "PAR B11B0000 " + val, Comm.timeout());
				}
			}
		} catch (NumberFormatException e) {
			// This catch also covers an invalid interval, not only the account.
			System.out.println("Número da conta - erro na conversao de hexadecimal para inteiro");
		}
	}

	//--------------------------------------------------------------------------
	private void clearNet() {
		// Resets every network field before a read, so values from an earlier read or another
		// device do not linger.
		cbIpStaticPar.setSelected(false);
		editIpAddrPar.clear();
		editIpMaskPar.clear();
		editIpGatewayPar.clear();
		editIpDnsPar.clear();
		cbIpStaticVar.setSelected(false);
		editIpAddrVar.clear();
		editIpMaskVar.clear();
		editIpGatewayVar.clear();
		editIpDnsVar.clear();
		// Re-enables the cellular pane and restores the default "3G/4G" label, in case either was
		// changed.
		titledPaneCellNetwork.setDisable(false);
		radioButtonCellNetworkAuto.setSelected(false);
		radioButtonCellNetwork2G.setSelected(false);
		radioButtonCellNetwork3G4G.setSelected(false);
		radioButtonCellNetwork3G4G.setText("3G/4G");
		cbGprsStaticPar.setSelected(false);
		editGprsLoginPar.clear();
		editGprsPswPar.clear();
		editGprsApnPar.clear();
		// Restores the localized placeholder labels, which needs resourceBundle to be set.
		labelGprsModemModel.setText(resourceBundle.getString("net.modem_model"));
		labelGprsModemImei.setText(resourceBundle.getString("net.modem_imei"));
		labelGprsModemIccid.setText(resourceBundle.getString("net.modem_iccid"));
		editGprsLoginVar.clear();
		editGprsPswVar.clear();
		editGprsApnVar.clear();
		// WiFi
		editWifiStSsid.clear();
		editWifiStPsw.clear();
		editWifiApSsid.clear();
		editWifiApPsw.clear();
		editWifiApChannel.clear();
		cbWifiApSsidVisible.setSelected(false);
		rbWifiApEncryptOpen.setSelected(false);
		rbWifiApEncryptWpa.setSelected(false);
		rbWifiApEncryptWpa2.setSelected(false);
		rbWifiApEncryptWpaWpa2.setSelected(false);
		textFieldWifiStIp.clear();
		textFieldWifiStMac.clear();
		textFieldWifiApIp.clear();
		textFieldWifiApMac.clear();
	}

	// button read
	public void actionBtnReadNet() {
		// Clears first, so any field not filled by this read shows empty instead of stale data.
		clearNet();
		Comm.Model model = Comm.getModel();
		int ordinal = Comm.getModel().ordinal();
		int version = Comm.getVersion();
		boolean oldNetParams =
				(ordinal == 5 && version >= 562) ||
						(ordinal == 6 && version >= 662) ||
						(ordinal >= 7);
		boolean allParams =
				(ordinal == 5 && version >= 564) ||
						(ordinal == 6 && version >= 664) ||
						(ordinal >= 7);

		// newer models address parameters by 32-bit ids
		if (model.ordinal() >= Comm.Model.SMARTALARM32_V3.ordinal()) {
			// Each command carries only an id. This method sends the requests in order and does
			// not update any field itself.
			Comm.cmd(Comm.Action.TX, "PAR 910A0000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1010000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1020000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR F1040000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71010000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71020000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 71040000", Comm.timeout());
			// A12B0000 is requested only on firmware that meets the allParams threshold.
			if (allParams) {
				Comm.cmd(Comm.Action.TX, "PAR A12B0000", Comm.timeout());
			}
			Comm.cmd(Comm.Action.TX, "PAR 910E0000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1040000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1050000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61040000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61030000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61080000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61050000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61060000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 61070000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1070000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1080000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E1090000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR E10A0000", Comm.timeout());
			// 91110000 needs model SMARTALARM32_V4 or later and version 422 or higher.
			if (model.ordinal() >= Comm.Model.SMARTALARM32_V4.ordinal() && version >= 422) {
				Comm.cmd(Comm.Action.TX, "PAR 91110000", Comm.timeout());
			}
			Comm.cmd(Comm.Action.TX, "PAR A10C0000", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR A10B0000", Comm.timeout());
		} else {
			// These are the short-id requests for models before SMARTALARM32_V3.
			Comm.cmd(Comm.Action.TX, "PAR 120", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 116", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 117", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 118", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 119", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 130", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 131", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 132", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 133", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 135", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 134", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 101", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 102", Comm.timeout());
			Comm.cmd(Comm.Action.TX, "PAR 103", Comm.timeout());
		}

		// This request is sent with either addressing scheme whenever oldNetParams holds.
		if (oldNetParams)
			Comm.cmd(Comm.Action.TX, "PAR 610B0000", Comm.timeout());
	}
}
