package jip.constants;

/**
 * MyIP's shared names. Main implements it and uses none yet, so it holds none.
 */
public interface CL_Constants {
}
