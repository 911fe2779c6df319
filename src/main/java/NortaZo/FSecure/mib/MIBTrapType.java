package NortaZo.FSecure.mib;

/**
 * The trap group of old MIB files, kept so that they still load; loading moves its traps to the
 * product's trap root.
 */
public final class MIBTrapType extends MIBTree {

    private static final long serialVersionUID = -3092712196006066489L;

    MIBTrapType() {
    }
}
