/*
 * STAND-IN for the C++ runtime library (libstlport_shared) that the native UMT library needs;
 * the UMT stand-in needs nothing from it, so it is empty and only lets UMT load it first.
 */
void stlport_shared_stand_in(void)
{
}
