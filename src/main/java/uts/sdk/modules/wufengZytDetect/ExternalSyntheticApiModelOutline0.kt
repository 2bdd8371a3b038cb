package uts.sdk.modules.wufengZytDetect
