# ReST session setup, sourced by GsapSSH.setupSession in the remote bash.
# It is sent inside echo '...', so it holds no single quote. Afterwards every prompt is the line
# #ReST# and input is not echoed, so each command yields its output, then one prompt line.
bind "set enable-bracketed-paste off" 2>/dev/null
unalias -a
unset PROMPT_COMMAND
export LC_ALL=C
stty -echo
PS1="#ReST#
"
PS2=""
