package uts.sdk.modules.wufengZytDetect;

public final class R
{
  private R()
  {
  }
}
