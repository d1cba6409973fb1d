package app.mine;

/**
 * Declares no members, so subclasses inherit only the type.
 */
public abstract class MineBase{
}
