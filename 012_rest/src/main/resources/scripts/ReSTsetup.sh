# ReST session setup, sourced by GsapSSH.setupSession in the remote bash.
# It is sent inside echo '...', so it holds no single quote. Afterwards every prompt is #ReST#.
bind "set enable-bracketed-paste off" 2>/dev/null
unset PROMPT_COMMAND
export LC_ALL=C
PS1="#ReST#"
PS2=""
