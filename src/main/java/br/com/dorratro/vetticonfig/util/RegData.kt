package br.com.dorratro.vetticonfig.util

/** Status of a device register (wire "Stat:" OK, INV, LIV, DEL, DES). */
enum class RegStatus { NONE, OK, INVALID, FREE, DELETED, DEACTIVATED }

/** Device type (wire "Tipo:", see Func.deviceStringToType). */
enum class DevType {
    NONE, UNKNOWN, CENTRAL, CR4, CR8, MAG_CURTO, MAG_LONGO, INFRA_CURTO, INFRA_LONGO, SMARTPLUG, VENTILADOR,
    ABERTURA_SHOX, ABERTURA_S, IR_CLONER, SIRENE_SEM_FIO, INTERRUPTOR, TRANSMISSOR_LR, SMART_TECLADO, BOTAO_PANICO,
    SENSOR_COM_FIO
}

/** Default action of a device (wire "Acao:" 1..4); the ordinal is the wire code. */
enum class Action { NONE, ON, OFF, TOGGLE, PULSE }

/** Zone flags (wire "z:"): 24 h, temporizada, silenciosa, inibida, stay, portão. */
data class DevZone(var h24: Boolean = false, var temp: Boolean = false, var silenc: Boolean = false,
                   var inibido: Boolean = false, var stay: Boolean = false, var portao: Boolean = false)

/** Partitions 1..6 (wire "p:"). */
data class DevPart(var p1: Boolean = false, var p2: Boolean = false, var p3: Boolean = false,
                   var p4: Boolean = false, var p5: Boolean = false, var p6: Boolean = false)

/** Zone-state flags 1..8 (wire "zs:"). */
data class DevZs(var zs1: Boolean = false, var zs2: Boolean = false, var zs3: Boolean = false, var zs4: Boolean = false,
                 var zs5: Boolean = false, var zs6: Boolean = false, var zs7: Boolean = false, var zs8: Boolean = false)

/** Device configuration byte (wire "cfg:XX"). */
data class DevCfg(var sinalVidaDisabled: Boolean = false, var sup24h: Boolean = false,
                  var reedSwitchDisabled: Boolean = false, var sensitivity: Int = 0)

/** One device register line ("BD n ...") as extracted by CtrlMain.extractDeviceData. */
data class RegData(val flagSuccess: Boolean = false, val strIdx: String = "", val strStat: String = "",
                   val strType: String = "", val strEnd: String = "", val strVer: String = "", val strName: String = "",
                   val strZone: String = "", val strPart: String = "", val regIdx: Int = -1,
                   val regStatus: RegStatus = RegStatus.NONE, val devType: DevType = DevType.NONE,
                   val devZone: DevZone = DevZone(), val devPart: DevPart = DevPart(), val devZs: DevZs = DevZs(),
                   val devCfg: DevCfg = DevCfg(), val devAction: Action = Action.NONE)

/** Status of one device register (reply to "STAT 6|7 n"); bat in tenths of a volt, ver as 257 for "2.57". */
data class RegStat(val idx: Int = -1, val type: DevType = DevType.NONE, val ver: Int = 0, val bat: Int = 0,
                   val lowBat: Boolean = false, val tamper: Boolean = false, val rssi: Int = 0,
                   val stat: Boolean = false, val supRf: Boolean = true)
